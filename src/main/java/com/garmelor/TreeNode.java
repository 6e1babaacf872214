/*
 * Links nodes into a tree kept as one preorder chain. child points to the next node in preorder,
 * root to the last node of this node's subtree, and thread to the previous sibling, with a first
 * child's thread pointing to the last sibling. getFirstChild and getNext read children and
 * siblings off the chain by checking parent, and insert and remove keep the chain and the
 * last-node pointers in step.
 */
package com.garmelor;

public class TreeNode {

    private TreeNode parent = null;
    private TreeNode thread = this;
    private TreeNode child = null;
    private TreeNode root = this;

    public final TreeNode getChild() {
        return child;
    }

    public final TreeNode getFirstChild() {
        return child != null && child.parent == this ? child : null;
    }

    public final TreeNode getNext() {
        TreeNode treenode;
        // The node after this subtree in the chain counts as the next sibling only if it has the
        // same parent.
        return (treenode = root.child) != null && treenode.parent != parent ? null : treenode;
    }

    public final int countChildren() {
        int n = 0;
        for (TreeNode tn = getFirstChild(); tn != null; tn = tn.getNext()) {
            n++;
        }
        return n;
    }

    /** Same as insert. */
    public final void addChild(TreeNode first, TreeNode prev) {
        insert(first, prev);
    }

    /** Same as getFirstChild. */
    public final TreeNode getFirst() {
        return getFirstChild();
    }

    /**
     * With prev null, first is appended as the last child, after this subtree's last node.
     * Otherwise it is linked in just before prev, which leaves every last-node pointer unchanged.
     */
    public final void insert(TreeNode first, TreeNode prev) {
        if (prev == null) {
            first.parent = this;
            first.root.child = root.child;
            root.child = first;
            TreeNode last = getFirstChild();
            if (last != null) {
                last = last.thread;
            }
            first.thread = last;
            if (root == this) {
                child = first;
            }
            getFirstChild().thread = first;
            updateRoot(first.root);
            return;
        }
        TreeNode parent = prev.parent;
        first.parent = parent;
        first.thread = prev.thread;
        first.root.child = prev;
        if (parent.child == prev) {
            parent.child = first;
        } else {
            prev.thread.root.child = first;
        }
        prev.thread = first;
    }

    public final void remove(TreeNode node) {
        TreeNode treenode;
        if ((treenode = node.getNext()) != null) {
            treenode.thread = node.thread;
        } else {
            getFirstChild().thread = node.thread;
        }
        // If node's subtree ended this subtree, the new last node is the parent when node was its
        // first child, and otherwise the previous sibling's last node.
        if (root == node.root) {
            TreeNode nr = null;
            if (node.parent != null) {
                nr = node.parent.child == node ? node.parent : node.thread.root;
            }
            updateRoot(nr);
        }
        if (child == node) {
            child = node.root.child;
        } else {
            node.thread.root.child = node.root.child;
        }
    }

    // Sets the new root on this node and on the ancestors that shared its old root
    private void updateRoot(TreeNode node) {
        TreeNode treenode;
        for (TreeNode treenode2 = root, treenode1 = this;; treenode1 = treenode) {
            treenode1.root = node;
            if ((treenode = treenode1.parent) == null || treenode.root != treenode2)
                break;
        }
    }
}
