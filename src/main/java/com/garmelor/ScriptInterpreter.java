/*
 * Runs a small line-based script with temporary variables and nested if/else/endif. parse loads
 * the text and turns each line longer than two characters into a token array: the command name
 * followed by its comma-separated arguments. The caller then repeatedly calls step and advance.
 * step handles control flow and setTemp/addTemp itself and returns the command name, so the caller
 * can act on it and read its arguments through argument. branchTaken records, per nesting depth,
 * whether the if branch ran, so that a later else knows to skip its part.
 */
package com.garmelor;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptInterpreter
{
    /**
     * Variable values are kept as decimal strings.
     */
    private Hashtable variables = new Hashtable();
    private Vector blocks;
    private int index;
    private String[] currentLine;
    private String[] lookahead;
    /**
     * There are eight slots, indexed by depth, so if blocks nest at most eight deep.
     */
    private boolean[] branchTaken;
    private int depth;

    /**
     * Lines of two or fewer characters are dropped. "if(x,>,3)" becomes {"if","x",">","3"}, and a
     * line without "(" such as "endif" stays one token. An empty script makes elementAt(0) throw.
     */
    public final void parse(String path, String label)
    {
        variables = new Hashtable();
        blocks = new Vector();
        String raw = ResourceLoader.loadText(path, label);
        String[] lines = ResourceLoader.split(raw, '\n');

        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];

            if (line.length() > 2)
            {
                String[] parts = ResourceLoader.split(line, '(');

                if (parts.length > 1)
                {
                    String args = ResourceLoader.substringBetween(line, '(', ')');
                    // Empty parentheses give no arguments, so "end()" becomes {"end"}.
                    String[] argParts = args.length() == 0 ? new String[0] : ResourceLoader.split(args, ',');
                    String[] tokens = new String[argParts.length + 1];
                    tokens[0] = parts[0];
                    for (int t = 1; t < tokens.length; t++)
                    {
                        tokens[t] = argParts[t - 1];
                    }
                    blocks.addElement(tokens);
                }
                else
                {
                    blocks.addElement(parts);
                }
            }
        }

        branchTaken = new boolean[] { false, false, false, false, false, false, false, false };
        depth = -1;
        index = 0;
        currentLine = (String[])blocks.elementAt(index);
        ResourceLoader.clearCache(path);
    }

    /**
     * index is incremented even past the end, so a later step returns null.
     */
    public final boolean advance()
    {
        index++;
        if (index >= blocks.size())
        {
            return false;
        }
        return true;
    }

    /**
     * Argument i is token i+1, and out of range gives null. An argument written as <name> is
     * replaced by that variable's value, or null if the variable is unset; otherwise the literal
     * text is returned.
     */
    public final String argument(int i)
    {
        if (i < 0 || i > currentLine.length - 2)
        {
            return null;
        }

        String token = ResourceLoader.substringBetween(currentLine[i + 1], '<', '>');
        String value;

        if (!"".equals(token))
        {
            value = (String)variables.get(token);
        }
        else
        {
            value = currentLine[i + 1];
        }

        return value;
    }

    /**
     * Executes the line at index without moving past it, since the caller advances. After a false
     * if, index rests on the matching else or endif and "if" is still returned, so the caller's
     * advance moves into the else body or past the endif.
     */
    public final String step()
    {
        if (index >= blocks.size())
        {
            return null;
        }

        currentLine = (String[])blocks.elementAt(index);

        // Clamps depth so that stray endif lines cannot push it below -1.
        if (depth < -1)
        {
            depth = -1;
        }

        if ("endif".equals(currentLine[0]))
        {
            depth--;
        }

        if ("if".equals(currentLine[0]))
        {
            depth++;

            String varName = argument(0);
            // The first argument is looked up once more as a variable name, while the right
            // operand is a literal or <name>. For example, if(hp,in,1,5) is true for hp 1 to 5,
            // and out is its negation. An unknown operator leaves result true.
            int leftVal = Integer.parseInt((String)variables.get(varName));
            int rightVal = Integer.parseInt(argument(2));
            String op = argument(1);
            boolean result = true;

            if ("=".equals(op))
            {
                result = (leftVal == rightVal);
            }
            else if (">".equals(op))
            {
                result = (leftVal > rightVal);
            }
            else if ("in".equals(op))
            {
                int upper = Integer.parseInt(argument(3));
                result = (leftVal >= rightVal && leftVal <= upper);
            }
            else if ("<".equals(op))
            {
                result = (leftVal < rightVal);
            }
            else if ("out".equals(op))
            {
                int upper = Integer.parseInt(argument(3));
                result = !(leftVal >= rightVal && leftVal <= upper);
            }
            else if ("!=".equals(op))
            {
                result = (leftVal != rightVal);
            }

            if (!result)
            {
                branchTaken[depth] = false;
                // nested counts the if levels opened during the skip, and nestedElse tracks the
                // level at which an else would match. An else inside an inner if is passed over;
                // only an else or endif at the starting depth stops the scan.
                int nested = depth;
                int nestedElse = depth;

                // skip forward to the matching else or endif
                while (advance())
                {
                    lookahead = (String[])blocks.elementAt(index);
                    if ("if".equals(lookahead[0]))
                    {
                        nested++;
                        nestedElse++;
                        continue;
                    }
                    if ("endif".equals(lookahead[0]))
                    {
                        if (nested == depth)
                        {
                            break;
                        }
                        nested--;
                        nestedElse = nested;
                        continue;
                    }
                    if ("else".equals(lookahead[0]))
                    {
                        if (nestedElse == depth)
                        {
                            break;
                        }
                        nestedElse--;
                        continue;
                    }
                }

                // script ended before the matching else or endif
                if (index >= blocks.size())
                {
                    return null;
                }
            }
            else
            {
                branchTaken[depth] = true;
            }
        }

        // the if branch was taken, so skip the else part up to its endif
        if (currentLine[0].equals("else") && branchTaken[depth])
        {
            int nested = depth;

            while (true)
            {
                if (!advance())
                {
                    return null;
                }
                lookahead = (String[])blocks.elementAt(index);
                if ("if".equals(lookahead[0]))
                {
                    nested++;
                    continue;
                }
                if ("endif".equals(lookahead[0]))
                {
                    if (nested == depth)
                    {
                        depth--;
                        break;
                    }
                    nested--;
                }
            }
        }

        if ("setTemp".equals(currentLine[0]))
        {
            // Both name and value pass through argument, so either may be written as <name>.
            variables.put(argument(0), argument(1));
        }
        else if ("addTemp".equals(currentLine[0]))
        {
            // The variable must already hold a number, or parseInt throws. With x = "7",
            // addTemp(x,3) stores "10".
            String varName = argument(0);
            int val = Integer.parseInt((String)variables.get(varName));
            val += Integer.parseInt(argument(1));
            variables.put(argument(0), val + "");
        }

        // Every command name is returned, including if, else and endif.
        return currentLine[0];
    }
}
