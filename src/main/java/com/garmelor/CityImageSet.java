/*
 * Maps ten city slots to image ids in the inherited ImageCache. Each slot's picture is loaded from
 * a path under /city/ built from a type and a level, and size queries are forwarded through the
 * slot table. Every slot holds -1 until set, and clear resets the slots together with the cache.
 */
package com.garmelor;

public final class CityImageSet extends ImageCache {
    public int[] cityImageIds;

    public CityImageSet(int size) {
        super(10);
        // The table always has ten slots, the same count passed to the superclass.
        this.cityImageIds = new int[10];

        for (int i = 0; i < this.cityImageIds.length; ++i) {
            this.cityImageIds[i] = -1;
        }

    }

    public final void setCityImage(int slot, int type, int level) {
        // Once the cache's count reaches the slot count (10), the load is requested with the third
        // argument true instead of false.
        if (this.count < this.cityImageIds.length) {
            this.cityImageIds[slot] = this.addOrLoadImage("/city/" + cityImageName(type, level), -1, false);
        } else {
            this.cityImageIds[slot] = this.addOrLoadImage("/city/" + cityImageName(type, level), -1, true);
        }
    }

    private static String cityImageName(int type, int level) {
        // Levels above 20 are capped, so type 1 at level 25 gives ac_20.png. Type 0 uses one file
        // at every level, and any type outside 0 to 6 yields null.
        if (level > 20) {
            level = 20;
        }

        switch (type) {
            case 0:
                return "cheng_01.png";
            case 1:
                return "ac_" + level + ".png";
            case 2:
                return "ahc_" + level + ".png";
            case 3:
                return "fxc_" + level + ".png";
            case 4:
                return "nwc_" + level + ".png";
            case 5:
                return "jbc_" + level + ".png";
            case 6:
                return "lhc_" + level + ".png";
            default:
                return null;
        }
    }

    public final void clear() {
        super.clear();

        for (int i = 0; i < this.cityImageIds.length; ++i) {
            this.cityImageIds[i] = -1;
        }

    }

    public final int getWidth2(int slot) {
        // The slot is first turned into its cache id, so an unset slot passes -1 to the cache.
        return super.getWidth2(this.cityImageIds[slot]);
    }

    /** Same as getWidth2: the width of the image in that slot. */
    public final int getWidth(int slot) {
        return getWidth2(slot);
    }

    public final int getHeight2(int slot) {
        return super.getHeight2(this.cityImageIds[slot]);
    }
}
