/*
 * Holds the vein mining limits the server last sent, in static fields that client code reads.
 * reset puts back zero size with wood and crops off, and the toggle handler calls it on logout.
 */
package com.sydaza.sydaza.client;

/** Vein mining limits synced from the server. */
public final class ClientVeinLimits {
    /**
     * Zero until the server sends a value, and zero again after reset.
     */
    private static int maxSize = 0;
    private static boolean wood = false;
    private static boolean crops = false;

    private ClientVeinLimits() {}

    public static void set(int newMaxSize, boolean newWood, boolean newCrops) {
        maxSize = newMaxSize;
        wood = newWood;
        crops = newCrops;
    }

    public static void reset() {
        set(0, false, false);
    }

    public static int maxSize() {
        return maxSize;
    }

    public static boolean wood() {
        return wood;
    }

    public static boolean crops() {
        return crops;
    }
}
