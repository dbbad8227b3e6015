package com.sydaza.sydaza.colony;

import org.jetbrains.annotations.Nullable;

/**
 * The two peoples facing off in the game.
 * <ul>
 * <li>{@link #MYCILIAN} : the Mycilian people.</li>
 * <li>{@link #IGNEEN} : the Igneen people.</li>
 * </ul>
 * The ordinal of each entry is what goes over the network:
 * {@code 0} = MYCILIAN, {@code 1} = IGNEEN.
 */
public enum Faction {
    /**
     * Ordinals are sent over the network and stored as allegiance and emblem bits; reordering or
     * inserting entries changes their meaning.
     */
    MYCILIAN("mycilien"),
    IGNEEN("igneen");

    /** Translation suffix: {@code faction.sydaza.<id>}. */
    public final String id;

    Faction(String id) {
        this.id = id;
    }

    /** The other people. */
    public Faction enemy() {
        return this == MYCILIAN ? IGNEEN : MYCILIAN;
    }

    public String translationKey() {
        return "faction.sydaza." + id;
    }

    @Nullable
    public static Faction byOrdinal(int ordinal) {
        Faction[] values = values();
        // Any out of range value, including -1 and NEUTRAL (-2), returns null.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
