package com.sydaza.sydaza.calendar;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Every thing that can ever be written down.
 *
 * <p>A calendar entry is typed so the screen can draw it (the icon next to the line) and so an entry
 * knows whether it signals danger.
 */
public enum CalendarType {

    /**
     * byOrdinal maps by declaration position. Reordering or inserting constants changes the
     * meaning of any ordinal already stored or sent.
     */
    SPORE_BLOOM("sydaza:champignon_lumineux", "minecraft:glow_lichen", false),
    ERUPTION("minecraft:magma_block", "minecraft:magma_block", true),
    TREMOR("minecraft:cobbled_deepslate", "minecraft:cobbled_deepslate", true),
    LEGENDARY_MERCHANT("minecraft:emerald", "minecraft:emerald", false),
    METEOR_SHOWER("sydaza:fer_stellaire_brut", "minecraft:fire_charge", false),
    METEORITE("sydaza:coeur_de_meteorite", "minecraft:magma_cream", false),
    FESTIVAL("minecraft:firework_rocket", "minecraft:firework_rocket", false),
    CARAVAN("minecraft:chest_minecart", "minecraft:chest", false),
    TRUCE("minecraft:white_banner", "minecraft:white_banner", false),
    MARRIAGE("sydaza:alliance_de_spores", "minecraft:gold_ingot", false),

    RAID("minecraft:goat_horn", "minecraft:goat_horn", true),
    COLONY("sydaza:etendard_mycilien", "minecraft:cyan_banner", false),
    COLONY_EVENT("minecraft:bell", "minecraft:bell", true),

    OUTPOST("minecraft:red_banner", "minecraft:red_banner", false),
    BOSS("minecraft:wither_skeleton_skull", "minecraft:wither_skeleton_skull", true),
    STORY("minecraft:nether_star", "minecraft:nether_star", false),

    SANCTUM("minecraft:ender_eye", "minecraft:ender_eye", false);

    /** The icon for this type, as a plain id string. */
    public final String icon;
    /** What to draw when the named icon is missing — always vanilla. */
    public final String fallback;
    /** Does this type carry menace? */
    public final boolean danger;

    CalendarType(String icon, String fallback, boolean danger) {
        this.icon = icon;
        this.fallback = fallback;
        this.danger = danger;
    }

    /**
     * Example: SPORE_BLOOM gives "spore_bloom". Renaming a constant changes both its id and its
     * lang key.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Lang key of the type name. */
    public String translationKey() {
        // Example: "calendar.sydaza.type.raid".
        return "calendar.sydaza.type." + id();
    }

    @Nullable
    public static CalendarType byOrdinal(int ordinal) {
        // An out-of-range ordinal, negative included, yields null instead of throwing.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }

    @Nullable
    public static CalendarType byId(String id) {
        // The match is exact and case-sensitive: "RAID" returns null, while "raid" returns RAID.
        for (CalendarType type : values()) if (type.id().equals(id)) return type;
        return null;
    }
}
