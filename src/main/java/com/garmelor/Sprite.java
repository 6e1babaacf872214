/*
 * Animates a sprite from a binary definition. loadData reads image names (registered with an
 * ImageCache), part rectangles, per-action frame layouts and hit-box layouts. A Sprite built from
 * another shares those arrays and gets a new Attributes made from the parent's properties. update
 * advances the frame and paint draws each part of the current frame around (x, y), mirrored
 * horizontally when direction is 3. Movement is counted in hundredths with a carried remainder,
 * life and alive track damage, and timeCounter with initCount drives respawning in reset from the
 * initialization* properties.
 */
package com.garmelor;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Sprite implements Scrollable {

    /**
     * action indexes animations and hitBoxes; frame indexes the frames of that action.
     */
    public int action = 0;
    public int frame = 0;
    public int x = 0;
    public int y = 0;

    private int[] imageIds;
    private int frameCount;
    private int[][] partFrames;
    private int partCount;
    private int[][][][] animations;
    private int[] hitTypes;
    private int hitCount;
    private int[][][][] hitBoxes;
    private int frameTotal;
    private int direction;
    /**
     * Reused by every getItemBounds call, so a returned rectangle changes on the next call.
     */
    private int[] hitRect = new int[4];
    public boolean alive = true;
    /**
     * Current life; setLevel subtracts from it.
     */
    private int value;
    private int userValue;
    /**
     * Respawn countdown: reset acts only once it is 0 or below.
     */
    private int timeCounter = 0;
    /**
     * Counts respawns; reset stops reviving after 99.
     */
    private int initCount = 0;
    private int serial;
    /**
     * Hundredths of a unit carried between moveBy calls, 0 to 99 for non-negative speeds.
     */
    private int remainder = 0;

    // Named properties not held in dedicated fields.
    public Attributes properties = new Attributes();

    public final void setText(String key, int index) {
        // X, Y, Life and IsAlive go to fields, with IsAlive true for any non-zero value. Every
        // other key is stored in properties.
        if (key.equals("X")) {
            x = index;
        } else if (key.equals("Y")) {
            y = index;
        } else if (key.equals("Life")) {
            value = index;
        } else if (key.equals("IsAlive")) {
            alive = index != 0;
        } else {
            properties.putInt(key, index);
        }
    }

    public final int findIndex(String key) {
        // Only Action and Life read fields; every other key, X and Y included, is looked up in
        // properties.
        if (key.equals("Action")) {
            return action;
        }
        return key.equals("Life") ? value : properties.getInt(key);
    }

    public final void setRenderer(ImageCache renderer) {
        // Must be set before loadData, which registers each image with this renderer.
        this.renderer = renderer;
    }

    private ImageCache renderer;

    // Prototype instance used as a template for cloning.
    public Sprite parent;

    public final void setSelected(int sel) {
        direction = sel;
    }

    public final void setLevel(int damage) {
        // Example: life 5 and damage 5 leave 0, which marks the sprite dead. Life is not clamped
        // at 0.
        if ((value -= damage) <= 0) {
            alive = false;
        }
    }

    public final void setListener(Attributes dp) {
        // Replaces the property table itself, so the sprite then shares that Attributes object
        // with the caller.
        properties = dp;
    }

    public final int getSelected() {
        return direction;
    }

    public final boolean isActive() {
        return alive;
    }

    public Sprite() {
        action = 0;
        frame = 0;
        x = 0;
        y = 0;
    }

    private static Random random = new Random();

    // Load a sprite definition: images, parts, animations, then hit boxes.
    public final void loadData(String resourceName) {
        DataInputStream in = null;
        // Counts are read with in.read() as unsigned bytes (0–255) and coordinates with readShort.
        // Any exception, including end of file, stops reading and leaves whatever arrays were
        // already filled.
        try {
            in = new DataInputStream(openResource(resourceName));

            // Images.
            frameCount = in.read();
            imageIds = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                // Each name gets a leading "/" and the renderer's returned id is stored, so
                // imageIds maps the file's image index to a cache id.
                String imgName = "/" + in.readUTF();
                imageIds[i] = renderer.addOrLoadImage(imgName, -1, false);
            }

            // Parts — each part has 5 shorts: imageIndex, col, row, w, h
            partCount = in.read();
            partFrames = new int[partCount][5];
            for (int i = 0; i < partCount; i++) {
                partFrames[i][0] = in.readShort(); // imageIndex
                partFrames[i][1] = in.readShort(); // col
                partFrames[i][2] = in.readShort(); // row
                partFrames[i][3] = in.readShort(); // w
                partFrames[i][4] = in.readShort(); // h
            }

            // Animations — per action a list of frames, each a list of placed parts.
            frameTotal = in.read();
            animations = new int[frameTotal][][][];
            for (int s = 0; s < frameTotal; s++) {
                // This local shadows the frameCount field, which keeps the image count.
                int frameCount = in.read();
                animations[s] = new int[frameCount][][];
                for (int f = 0; f < frameCount; f++) {
                    int pcount = in.read();
                    animations[s][f] = new int[pcount][];
                    for (int p = 0; p < pcount; p++) {
                        animations[s][f][p] = new int[3]; // partIndex, offsetX, offsetY
                        animations[s][f][p][0] = in.readShort();
                        animations[s][f][p][1] = in.readShort();
                        animations[s][f][p][2] = in.readShort();
                    }
                }
            }

            // Hitboxes — read the image index table, then per action and frame
            // a list of [partIndex, offsetX, offsetY] triplets.
            hitCount = in.read();
            // hitTypes holds image indexes; getItemBounds matches a hit part by the image of the
            // part it names.
            hitTypes = new int[hitCount];
            for (int i = 0; i < hitCount; i++) {
                hitTypes[i] = in.readShort();
            }
            hitBoxes = new int[frameTotal][][][];
            // Hit boxes are read for the same number of actions as animations, but each action's
            // frame count is read again from the file.
            for (int s = 0; s < frameTotal; s++) {
                int frameCount = in.read();
                hitBoxes[s] = new int[frameCount][][];
                for (int f = 0; f < frameCount; f++) {
                    int pcount = in.read();
                    hitBoxes[s][f] = new int[pcount][];
                    for (int p = 0; p < pcount; p++) {
                        hitBoxes[s][f][p] = new int[3];
                        hitBoxes[s][f][p][0] = in.readShort(); // index into partFrames[]
                        hitBoxes[s][f][p][1] = in.readShort(); // X offset within frame
                        hitBoxes[s][f][p][2] = in.readShort(); // Y offset within frame
                    }
                }
            }
        } catch (Exception ex) {
            // Missing or corrupt sprite definition file — loading stops.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private synchronized InputStream openResource(String name) {
        return ScrollTextBox.openResource(name);
    }

    /**
     * Arrays are assigned by reference, so clones share the definition read once by the parent's
     * loadData. Life, the counters and alive start at their defaults rather than the parent's
     * values.
     */
    public Sprite(Sprite parent) {
        this.parent = parent;
        renderer = parent.renderer;
        frameCount = parent.frameCount;
        imageIds = parent.imageIds;
        partCount = parent.partCount;
        partFrames = parent.partFrames;
        frameTotal = parent.frameTotal;
        animations = parent.animations;
        hitCount = parent.hitCount;
        hitBoxes = parent.hitBoxes;
        hitTypes = parent.hitTypes;
        properties = new Attributes(parent.properties);

        action = 0;
        frame = 0;
        x = 0;
        y = 0;
    }

    // Draw a specific animation frame at the given offset position; direction 3 mirrors it.
    public final void drawFrame(Graphics canvas, int offsetX, int offsetY, int action, int direction, int frameIndex) {
        // frameIndex wraps modulo the action's frame count, so any non-negative index is valid.
        int frameIdx = frameIndex % animations[action].length;
        for (int i = 0; i < animations[action][frameIdx].length; i++) {
            int imgIdx = partFrames[animations[action][frameIdx][i][0]][0];
            int col = partFrames[animations[action][frameIdx][i][0]][1];
            int row = partFrames[animations[action][frameIdx][i][0]][2];
            int w = partFrames[animations[action][frameIdx][i][0]][3];
            int h = partFrames[animations[action][frameIdx][i][0]][4];
            // Part offsets are centres: offset (10, -4) with size 20 × 8 gives a top-left of (0,
            // -8) relative to (x, y).
            int partX = animations[action][frameIdx][i][1] - (w >> 1);
            int partY = animations[action][frameIdx][i][2] - (h >> 1);

            // Mirroring reflects the part's box about x: the same part covers x to x + 20 normally
            // and x - 20 to x when direction is 3.
            if (direction != 3) {
                renderer.drawImage(canvas, x + partX + offsetX, y + partY + offsetY, imageIds[imgIdx], col, row, w, h);
            } else {
                renderer.drawImageIfLoaded(canvas, x - partX - w + offsetX, y + partY + offsetY, imageIds[imgIdx], col, row, w, h);
            }
        }
    }

    public final void drawAt(Graphics canvas, int offsetX, int offsetY) {
        drawFrame(canvas, offsetX, offsetY, action, direction, frame);
    }

    public final void paint(Graphics canvas) {
        drawAt(canvas, 0, 0);
    }

    public final void update() {
        // After the last frame it returns to 0, so animations loop.
        if (frame < animations[action].length - 1) {
            frame++;
        } else {
            frame = 0;
        }
    }

    public final void setMode(int state) {
        // Asking for the current action does nothing, so calling this every frame does not restart
        // the animation. A negative state resets to action 0, frame 0, and a state past the last
        // action is ignored.
        if (action == state) return;
        if (state < 0) {
            frame = 0;
            action = 0;
            return;
        }
        if (state < animations.length) {
            frame = 0;
            action = state;
        }
    }

    public final void setSpeed(int baseState) {
        // The action changes only on the last frame of the current one. The random term is always
        // 0 or 1, even for Integer.MIN_VALUE, whose Math.abs stays negative but is even.
        if (isDone()) {
            // Pick baseState or baseState+1 at random
            setMode(baseState + (Math.abs(random.nextInt()) % 2));
        }
    }

    public final int[] getItemBounds(int itemIndex) {
        // Check all parts in the current frame for a hitbox matching itemIndex
        for (int i = 0; i < hitBoxes[action][frame].length; i++) {
            // The first part in the current frame whose image equals hitTypes[itemIndex] wins. Its
            // box is centred on its offset and shifted by (x, y), with the X offset negated when
            // mirrored, matching drawFrame.
            if (hitTypes[itemIndex] == partFrames[hitBoxes[action][frame][i][0]][0]) {
                if (direction != 3) {
                    // Not facing left
                    hitRect[0] = hitBoxes[action][frame][i][1] - (partFrames[hitBoxes[action][frame][i][0]][3] >> 1) + x;
                    hitRect[1] = hitBoxes[action][frame][i][2] - (partFrames[hitBoxes[action][frame][i][0]][4] >> 1) + y;
                    hitRect[2] = partFrames[hitBoxes[action][frame][i][0]][3];
                    hitRect[3] = partFrames[hitBoxes[action][frame][i][0]][4];
                } else {
                    // Facing left: mirror the X offset
                    hitRect[0] = -hitBoxes[action][frame][i][1] - (partFrames[hitBoxes[action][frame][i][0]][3] >> 1) + x;
                    hitRect[1] = hitBoxes[action][frame][i][2] - (partFrames[hitBoxes[action][frame][i][0]][4] >> 1) + y;
                    hitRect[2] = partFrames[hitBoxes[action][frame][i][0]][3];
                    hitRect[3] = partFrames[hitBoxes[action][frame][i][0]][4];
                }
                return hitRect;
            }
        }
        return null; // No hitbox found with this itemIndex
    }

    public final void setPosition2(int x1, int y1) {
        x = x1;
        y = y1;
    }

    /**
     * Adds to the position, while setPosition2 replaces it.
     */
    public final void setPosition(int dx, int dy) {
        x += dx;
        y += dy;
    }

    // direction: 0=up, 1=right, 2=down, 3=left
    public final void moveBy(int direction, int speed) {
        // speed is in hundredths: with remainder 0 and speed 150, the first call moves 1 and keeps
        // 50, and the next moves 2 and keeps 0.
        switch (direction) {
            case 0: // moving up
                y -= (remainder + speed) / 100;
                break;
            case 1: // moving right
                x += (remainder + speed) / 100;
                break;
            case 2: // moving down
                y += (remainder + speed) / 100;
                break;
            case 3: // moving left
                x -= (remainder + speed) / 100;
                break;
        }
        // The remainder is updated even when direction is outside 0–3 and nothing moved.
        remainder = (remainder + speed) % 100;
    }

    public final int getValueAt(int yOffset) {
        // Whole units a move of yOffset hundredths would travel now, counting the carried
        // remainder.
        return (yOffset + remainder) / 100;
    }

    public final boolean isDone() {
        // True on the last frame of the current action; setSpeed relies on this.
        return frame == animations[action].length - 1;
    }

    public final int getFrameCount(int action) {
        // Returns the last frame index, one less than the count: 4 frames give 3.
        return animations[action].length - 1;
    }

    public final int getCount() {
        // Returns x, while getScrollOffset returns y.
        return x;
    }

    public final int getScrollOffset() {
        return y;
    }

    public final void setValue(int value) {
        this.userValue = value;
    }

    public final int getRowCount() {
        return userValue;
    }

    public final int getColumnCount() {
        // Has a side effect: while the sprite is dead, each call decrements timeCounter and
        // returns the new value.
        return alive ? timeCounter : --timeCounter;
    }

    public final void setOffset(int offset) {
        timeCounter = offset;
    }

    public final int getOffset() {
        return timeCounter;
    }

    public final void clear() {
        timeCounter--;
    }

    public final void reset() {
        // Revives only when the countdown has run out and fewer than 99 respawns have happened.
        // Position, state, life and countdown come from the initialization* properties; EnemyType
        // 3 and 4 keep their current direction and action.
        if (timeCounter > 0) return;
        if (timeCounter <= 0 && initCount < 99) {
            initCount++;
            setPosition2(findIndex("initializationX"), findIndex("initializationY"));
            if (findIndex("EnemyType") != 3 && findIndex("EnemyType") != 4) {
                setSelected(findIndex("initializationDir"));
                setMode(findIndex("initializationAction"));
            }
            setText("EnemyState", 0);
            setText("Life", findIndex("initializationLife"));
            timeCounter = findIndex("initializationTimeCounter");
            alive = true;
        }
    }

    public final int getTotal() {
        // Pre-increments, so the first call after removeAt returns 1.
        return ++serial;
    }

    public final void removeAt(int index) {
        // Ignores index and just restarts the counter.
        serial = 0;
    }

    /** Same as drawFrame. */
    public final void paintFrame(Graphics canvas, int offsetX, int offsetY, int action, int direction, int frameIndex) {
        drawFrame(canvas, offsetX, offsetY, action, direction, frameIndex);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int get(String key) {
        return findIndex(key);
    }

    public final void set(String key, int value) {
        setText(key, value);
    }

    public final void setAction(int action) {
        setMode(action);
    }

    public final void setDirection(int direction) {
        setSelected(direction);
    }

    public final int getDirection() {
        return getSelected();
    }

    public final void move(int dx, int dy) {
        // Passes dx as the direction 0–3 and dy as the speed in hundredths to moveBy.
        moveBy(dx, dy);
    }
}
