package com.sydaza.sydaza.colony.dev.client;

import com.sydaza.sydaza.colony.dev.DevNetwork;

import org.jetbrains.annotations.Nullable;

/** Client-side holder for the last overview pushed by the server. */
public final class DevClient {
    /**
     * This is null until the first overview arrives, and each push replaces it whole.
     */
    @Nullable
    private static DevNetwork.Overview last;

    private DevClient() {}

    public static void handle(DevNetwork.Overview overview) {
        last = overview;
    }

    @Nullable
    public static DevNetwork.Overview last() {
        return last;
    }
}
