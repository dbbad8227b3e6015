/*
 * Caches the last SkillExtrasPayload for client UI and turns its relative cooldown into an
 * absolute world game time when it arrives. Readers compare that time with the current game time,
 * and justReady fires once per cooldown. clear restores the default with people -1, so
 * ultimateUnlocked stays false until a payload arrives.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillExtrasPayload;

import net.minecraft.client.Minecraft;

/** Étoiles de la feuille + cooldown d'ultime, cache client tenu par le paquet. */
public final class ClientSkillExtras {

    /**
     * people -1 in this default makes ultimateUnlocked false.
     */
    private static SkillExtrasPayload last = new SkillExtrasPayload(new int[0], -1, false, 0);
    /** Instant de fin de cooldown en temps monde. */
    private static long readyAt;

    private static long gameTime() {
        var mc = Minecraft.getInstance();
        // Without a loaded level the time falls back to 0.
        return mc.level == null ? 0L : mc.level.getGameTime();
    }

    private ClientSkillExtras() {}

    public static void set(SkillExtrasPayload pkt) {
        last = pkt;
        // Example: cooldown 600 arriving at game time 10000 gives readyAt 10600, so at 10300
        // cooldownLeft returns 300.
        readyAt = gameTime() + pkt.cooldown();
        wasCooling = pkt.cooldown() > 0;
    }

    public static int stars(SkillCategory c) {
        return last.starsOf(c);
    }

    public static int people() {
        return last.people();
    }

    public static boolean mastery() {
        return last.mastery();
    }

    public static boolean ultimateUnlocked() {
        return last.people() >= 0 && last.mastery();
    }

    public static long cooldownLeft() {
        return Math.max(0L, readyAt - gameTime());
    }

    /** Vrai une seule fois à la sortie du cooldown d'ultime. */
    public static boolean justReady() {
        // wasCooling is only set by a payload with a positive cooldown, so this returns true
        // exactly once after that cooldown runs out.
        if (wasCooling && cooldownLeft() <= 0) {
            wasCooling = false;
            return true;
        }
        return false;
    }

    private static boolean wasCooling;

    public static void clear() {
        last = new SkillExtrasPayload(new int[0], -1, false, 0);
        readyAt = 0;
        wasCooling = false;
    }
}
