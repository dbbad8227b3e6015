package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.ColonySavedData;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerLevel;

/**
 * A reflective bridge to the colony morale model,
 * resolved by name so that it stays optional.
 *
 * <p>The target is
 * {@code com.sydaza.sydaza.colony.dev.ColonyMorale.add}.
 * Festivals and rituals raise that morale rather than keep a score of their own.
 * This bridge calls it when the class is present and does nothing otherwise,
 * never failing onto the caller.</p>
 *
 * <p>{@link #add} accepts the method in three static shapes, in order of preference:</p>
 * <ol>
 *   <li>{@code add(Colony, int)}</li>
 *   <li>{@code add(ServerLevel, Colony, int)}</li>
 *   <li>{@code add(ServerLevel, ColonySavedData, Colony, int)}</li>
 * </ol>
 */
public final class MoraleBridge {

    /**
     * The class whose static {@code add} raises a colony's morale.
     */
    private static final String CLASS = "com.sydaza.sydaza.colony.dev.ColonyMorale";

    /**
     * Set on the first call even when nothing is found, so the lookup runs at most once.
     */
    private static boolean looked;
    private static Method method;
    /** Which of the three {@code add} shapes the method has, from 0 to 2. */
    private static int shape;

    private MoraleBridge() {}

    /**
     * Raises the morale of {@code colony} by {@code amount} and marks the colony data dirty.
     *
     * <p>Does nothing when the morale model is absent.
     * When the call fails it logs once and stops asking.</p>
     *
     * @param level  the server level
     * @param colony the colony to raise
     * @param amount what it gains
     */
    public static void add(ServerLevel level, ColonySavedData.Colony colony, int amount) {
        if (!looked) {
            looked = true;
            find();
        }
        if (method == null) return;
        try {
            switch (shape) {
                case 0 -> method.invoke(null, colony, amount);
                case 1 -> method.invoke(null, level, colony, amount);
                // The four-argument shape also needs the colony saved data of this level.
                default -> {
                    var data = ColonySavedData.get(level);
                    method.invoke(null, level, data, colony, amount);
                }
            }
            // Reached only after the invoke returned, so a failed call does not mark the data
            // dirty.
            ColonySavedData.get(level).setDirty();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Sydaza.LOGGER.warn("[Social] could not raise the morale of the colony at {}", colony.center, e);
            // Clearing the method makes every later call return early, so the warning is logged
            // once.
            method = null;
        }
    }

    /**
     * Looks for {@code ColonyMorale.add} under the three shapes above.
     */
    private static void find() {
        Class<?> type;
        try {
            type = Class.forName(CLASS);
        } catch (ClassNotFoundException e) {
            Sydaza.LOGGER.info("[Social] colony.dev.ColonyMorale not found: festivals leave morale alone");
            return;
        }
        // getMethods includes inherited public methods in no fixed order, so the checks below do
        // not rely on order. A two-argument match ends the search, a three-argument match replaces
        // any four-argument one, and a four-argument match only fills an empty slot.
        for (Method candidate : type.getMethods()) {
            if (!candidate.getName().equals("add") || !Modifier.isStatic(candidate.getModifiers())) continue;
            Class<?>[] p = candidate.getParameterTypes();
            // isAssignableFrom also accepts a parameter declared as a supertype of Colony, such as
            // Object.
            if (p.length == 2
                    && p[0].isAssignableFrom(ColonySavedData.Colony.class)
                    && p[1] == int.class) {
                method = candidate;
                shape = 0;
                return;
            }
            if (p.length == 3
                    && p[0].isAssignableFrom(ServerLevel.class)
                    && p[1].isAssignableFrom(ColonySavedData.Colony.class)
                    && p[2] == int.class) {
                method = candidate;
                shape = 1;
                // Keep looking: a two-argument add still takes precedence.
                continue;
            }
            if (p.length == 4
                    && p[0].isAssignableFrom(ServerLevel.class)
                    && p[1].isAssignableFrom(ColonySavedData.class)
                    && p[2].isAssignableFrom(ColonySavedData.Colony.class)
                    && p[3] == int.class
                    && method == null) { // the four-argument shape never replaces a shorter one already found
                method = candidate;
                shape = 2;
            }
        }
    }
}
