/*
 * Routes each incoming diplomacy status either into the open screen for the same table anchor or
 * into a freshly opened DiplomacyScreen, replacing any other screen.
 */
package com.sydaza.sydaza.colony.social.client;

import com.sydaza.sydaza.colony.social.net.DiplomacyStatusPayload;

import net.minecraft.client.Minecraft;

/** Client-only payload handlers. */
public final class SocialClient {

    private SocialClient() {}

    public static void handleStatus(DiplomacyStatusPayload payload) {
        if (Minecraft.getInstance().screen instanceof DiplomacyScreen open
                && open.isFor(payload.anchor())) {
            open.update(payload);
        } else {
            Minecraft.getInstance().setScreen(new DiplomacyScreen(payload));
        }
    }
}
