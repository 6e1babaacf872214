package com.garmelor;

/** March routes on the world map. */
public final class RouteCalc {
    /** Time units for a route of the given length in cells: one per cell. */
    public static int travelTime(int distance) {
        return distance;
    }
}
