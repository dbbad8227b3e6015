package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.Diplomacy;
import com.sydaza.sydaza.colony.social.Neutrality;
import com.sydaza.sydaza.world.structure.FinalDungeon;
import com.sydaza.sydaza.world.structure.Outposts;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.Nullable;

/**
 * Thin seams between the quest book and the rest of the Sydaza systems. Every call is isolated so
 * that a subsystem failure makes that one lookup return a neutral value instead of breaking the
 * quest logic. Morale is resolved reflectively from one of several candidate classes.
 */
public final class Bridges {

    private Bridges() {}

    // --- Morale (reflective: ColonyMorale may live in either package) ----------------

    private static final String[] MORALE_CLASSES = {
            "com.sydaza.sydaza.colony.dev.ColonyMorale",
            "com.sydaza.sydaza.colony.ColonyMorale",
    };

    @Nullable
    private static Method moraleGetter;
    private static boolean moraleSearched;

    /** Colony morale in [0..1], or -1 if morale cannot be read. */
    public static double morale(ColonySavedData.Colony colony) {
        if (!moraleSearched) {
            // Set before searching, so a failed search is never repeated: morale then stays -1 for
            // the life of the class.
            moraleSearched = true;
            for (String cls : MORALE_CLASSES) {
                try {
                    Class<?> clazz = Class.forName(cls);
                    for (String name : new String[] {"get", "of", "morale"}) {
                        try {
                            // getMethod finds public methods only, and invoke passes a null
                            // target, so only a static getter works. A non-static match throws at
                            // invoke and gives -1.
                            moraleGetter = clazz.getMethod(name, ColonySavedData.Colony.class);
                            // This leaves only the name loop; the class loop stops at 156.
                            break;
                        } catch (NoSuchMethodException ignored) {
                            // next candidate name
                        }
                    }
                } catch (Throwable ignored) {
                    // next candidate class
                }
                if (moraleGetter != null) {
                    break;
                }
            }
        }
        if (moraleGetter == null) {
            return -1.0;
        }
        try {
            Object result = moraleGetter.invoke(null, colony);
            if (result instanceof Number n) {
                double value = n.doubleValue();
                // A result of 75 becomes 0.75. Exactly 1.0 stays 1.0 and is read on the 0..1
                // scale. Negative values pass through unchanged.
                return value > 1.0 ? value / 100.0 : value; // accept 0..1 or 0..100
            }
        } catch (Throwable ignored) {
            // fall through
        }
        return -1.0;
    }

    // --- Diplomacy ------------------------------------------------------------------

    public static boolean isTruce(ServerLevel level) {
        try {
            return Diplomacy.isTruce(level);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean armyRaidsBlocked(ServerLevel level, ColonySavedData.Colony colony) {
        try {
            return Diplomacy.armyRaidsBlocked(level, colony);
        } catch (Throwable e) {
            // If the raid check throws, a truce alone decides. isTruce never throws.
            return isTruce(level);
        }
    }

    public static boolean isMediator(ServerPlayer player) {
        try {
            // A player counts as a mediator when the neutrality check says they are neutral.
            return Neutrality.isNeutral(player);
        } catch (Throwable e) {
            return false;
        }
    }

    // --- Dungeon locator ------------------------------------------------------------

    /**
     * Nearest final dungeon: the dedicated locator first, then the fallback lookups.
     */
    @Nullable
    public static BlockPos finalDungeon(ServerLevel level, BlockPos from) {
        try {
            BlockPos found = FinalDungeon.locateFinalDungeon(level, from);
            if (found != null) {
                return found;
            }
        } catch (Throwable t) {
            // Logged at error level, unlike the fallback lookups, which log at debug.
            Sydaza.LOGGER.error("[quests] final dungeon lookup failed", t);
        }
        // Also reached when the locator returns null without throwing.
        return fallbackDungeon(level, from);
    }

    // --- The Ancient's sanctum ------------------------------------------------------

    /** The sanctum if already known, otherwise the fallback lookups. */
    @Nullable
    public static BlockPos knownFinalDungeon(ServerLevel level, BlockPos from) {
        try {
            BlockPos site = FinalDungeon.nearestKnown(level, from);
            if (site != null) {
                return site;
            }
        } catch (Throwable t) {
            Sydaza.LOGGER.debug("[quests] sanctum lookup failed: {}", t.toString());
        }
        return fallbackDungeon(level, from);
    }

    /**
     * Tries a usable sanctum, then any mod dungeon structure in the registry, then dungeon points
     * recorded in the colony data.
     */
    @Nullable
    private static BlockPos fallbackDungeon(ServerLevel level, BlockPos from) {
        try {
            // Only sanctums within 30000 blocks of the start position are considered.
            BlockPos built = FinalDungeon.nearestUsable(level, from, 30000.0);
            if (built != null) {
                return built;
            }
        } catch (Throwable t) {
            Sydaza.LOGGER.debug("[quests] sanctum lookup failed: {}", t.toString());
        }
        // Then any mod structure whose id looks like a dungeon.
        try {
            Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
            List<Holder<Structure>> candidates = new ArrayList<>();
            for (Map.Entry<ResourceKey<Structure>, Structure> entry : registry.entrySet()) {
                ResourceLocation id = entry.getKey().location();
                String path = id.getPath();
                // Only ids in the sydaza namespace count, matched by substring, so any path
                // containing one of these words qualifies.
                if (id.getNamespace().equals("sydaza") && (path.contains("donjon")
                        || path.contains("ancien") || path.contains("sanctuaire")
                        || path.contains("elder") || path.contains("dungeon"))) {
                    candidates.add(registry.wrapAsHolder(entry.getValue()));
                }
            }
            if (!candidates.isEmpty()) {
                // Passes 64 as the search radius and does not skip already-known structures. Null
                // means nothing was found.
                Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                        .findNearestMapStructure(level, HolderSet.direct(candidates), from, 64, false);
                if (found != null) {
                    return found.getFirst();
                }
            }
        } catch (Throwable t) {
            Sydaza.LOGGER.debug("[quests] dungeon structure lookup failed: {}", t.toString());
        }
        // This runs outside any try, so an exception from the colony data reaches the caller.
        ColonySavedData data = ColonySavedData.get(level);
        // The type order sets priority: the first type with any point within 30000 wins, even if a
        // later type has a nearer point.
        for (String type : new String[] {"donjon", "final_dungeon", "ancient_altar", "sanctuaire_de_l_ancien"}) {
            ColonySavedData.Base b = data.nearestPoint(level, from, 30000.0, type);
            if (b != null) {
                return b.pos();
            }
        }
        return null;
    }

    // --- Outposts -------------------------------------------------------------------

    @Nullable
    public static Outposts.Outpost enemyOutpost(ServerLevel level, BlockPos from, Faction sworn, double radius) {
        try {
            // Looks for the sworn faction's enemy, not the sworn faction itself.
            return Outposts.get(level).nearest(level, from, radius, sworn.enemy());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Any exception is logged and reported as a failed capture.
     */
    public static boolean captureOutpost(ServerLevel level, Outposts.Outpost outpost, Faction newFaction) {
        try {
            return Outposts.capture(level, outpost, newFaction, null);
        } catch (Throwable e) {
            Sydaza.LOGGER.error("[quests] outpost capture failed", e);
            return false;
        }
    }
}
