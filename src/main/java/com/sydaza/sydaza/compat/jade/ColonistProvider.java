/*
 * Builds the Jade tooltip for Mycilian and igneen entities in two halves. On the server
 * appendServerData writes the asking player's reputation with the entity's people and the player's
 * sworn people as an ordinal, plus, for Mycilians, their wild flag and colony morale. On the
 * client appendTooltip shows the people and role of any recognised entity, then adds lines for
 * whichever of those keys arrived. The morale lookup resolves its reflective methods once into
 * static fields shared by every later call.
 */
package com.sydaza.sydaza.compat.jade;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** One readout for every Sydaza person, Mycilian and igneen alike: their people, their
 *  role, their wildness, your standing with that people, your allegiance, and the colony
 *  mood. Standing, wildness and mood ride server data. The morale readout reaches the colony
 *  table reflectively, so an environment without the colony layer simply omits it. */
public enum ColonistProvider implements IEntityComponentProvider, IServerDataProvider<EntityAccessor> {
    INSTANCE;

    private static final ResourceLocation UID =
        ResourceLocation.fromNamespaceAndPath("sydaza", "colonist");

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    /** The people this entity belongs to, or null for anything that is not one of ours. */
    @Nullable
    private static Faction peopleOf(Entity entity) {
        if (entity instanceof MycilianEntity colonist) return colonist.getFaction();
        if (entity instanceof IgneenEntity) return Faction.IGNEEN;
        return null;
    }

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor acc) {
        Entity entity = acc.getEntity();
        Player asker = acc.getPlayer();
        Faction people = peopleOf(entity);
        // Without a people or an asking player nothing is written, and the tooltip then shows only
        // the people and role lines.
        if (people == null || asker == null) return;

        data.putInt("rep", FactionData.reputation(asker, people));
        Faction sworn = FactionData.allegiance(asker);
        // -1 marks no allegiance, since ordinals start at 0.
        data.putInt("sworn", sworn == null ? -1 : sworn.ordinal());

        // Wildness and morale are gathered only for Mycilians in a server level; igneens get
        // reputation and allegiance alone.
        if (entity instanceof MycilianEntity colonist && acc.getLevel() instanceof ServerLevel level) {
            data.putBoolean("wild", colonist.isWild());
            morale(level, colonist, data);
        }
    }

    /** The colonist's morale number, read reflectively from the colony table. The lookup
     *  runs only on the first query; a failed lookup is not retried. */
    private static boolean moraleLooked;
    @Nullable private static Method colonyOf;
    @Nullable private static Method moraleOf;
    @Nullable private static Method moodKey;

    private static void morale(ServerLevel level, MycilianEntity colonist, CompoundTag data) {
        try {
            if (!moraleLooked) {
                moraleLooked = true;
                // The class under colony.dev is tried before the one under colony; the first that
                // loads is used.
                Class<?> table = find("com.sydaza.sydaza.colony.dev.ColonyMorale",
                    "com.sydaza.sydaza.colony.ColonyMorale");
                if (table == null) return;
                colonyOf = table.getMethod("colonyOf", ServerLevel.class, MycilianEntity.class);
                // Any public method named get with one parameter and an int return qualifies; if
                // several do, the last one getMethods lists is kept.
                for (Method m : table.getMethods()) {
                    if (m.getName().equals("get") && m.getParameterCount() == 1
                            && m.getReturnType() == int.class) moraleOf = m;
                }
                try {
                    moodKey = table.getMethod("moodKey", int.class);
                } catch (NoSuchMethodException noKey) {
                    // The table has no mood key; the raw number is shown instead.
                    moodKey = null;
                }
            }
            if (colonyOf == null || moraleOf == null) return;
            // Both methods are invoked with a null receiver, so they must be static; a colonist
            // outside any colony yields null and no morale key.
            Object colony = colonyOf.invoke(null, level, colonist);
            if (colony == null) return;
            int mood = (int) moraleOf.invoke(null, colony);
            data.putInt("morale", mood);
            // Without a mood key method only the number is sent, and the tooltip prints it
            // literally.
            if (moodKey != null) data.putString("mood", (String) moodKey.invoke(null, mood));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
            // Because moraleLooked stays true, clearing colonyOf makes every later call stop at
            // the null check above, so the readout stays off for the rest of the run.
            colonyOf = null;
        }
    }

    @Nullable
    private static Class<?> find(String... candidates) {
        // A class that cannot be found moves on to the next name; null is returned when none
        // loads.
        for (String name : candidates) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException tryNext) {
                // try the next candidate
            }
        }
        return null;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor acc, IPluginConfig config) {
        Entity entity = acc.getEntity();
        Faction people = peopleOf(entity);
        if (people == null) return;

        // The people's name in its colour, then the individual.
        ChatFormatting peopleColor = people == Faction.MYCILIAN ? ChatFormatting.DARK_AQUA : ChatFormatting.GOLD;
        tooltip.add(Component.translatable("jade.sydaza.people",
            Component.translatable(people.translationKey()).withStyle(peopleColor)));
        // The role: the entity type's name.
        tooltip.add(Component.translatable("jade.sydaza.role",
            entity.getType().getDescription().copy().withStyle(ChatFormatting.WHITE)));

        CompoundTag data = acc.getServerData();
        if (data.getBoolean("wild")) {
            tooltip.add(Component.translatable("jade.sydaza.wild").withStyle(ChatFormatting.RED));
        }

        if (data.contains("rep")) {
            int rep = data.getInt("rep");
            MycilianReputation.Level level = MycilianReputation.levelOf(rep);
            // E.g. rep -5 shows red, 0 to 49 grey, 50 or more green.
            ChatFormatting color = rep < 0 ? ChatFormatting.RED
                : rep >= 50 ? ChatFormatting.GREEN : ChatFormatting.GRAY;
            tooltip.add(Component.translatable("jade.sydaza.reputation",
                Component.translatable(level.translationKey()), rep).withStyle(color));
            // Sworn is always written together with rep, so it is present in this branch; a match
            // with this people reads as yours, any other ordinal as enemy, and -1 adds nothing.
            int sworn = data.getInt("sworn");
            if (sworn == people.ordinal()) {
                tooltip.add(Component.translatable("jade.sydaza.your_people")
                    .withStyle(ChatFormatting.GREEN));
            } else if (sworn >= 0) {
                tooltip.add(Component.translatable("jade.sydaza.enemy_people")
                    .withStyle(ChatFormatting.RED));
            }
        }

        if (data.contains("morale")) {
            int morale = data.getInt("morale");
            Component mood = data.contains("mood")
                ? Component.translatable(data.getString("mood"))
                : Component.literal(String.valueOf(morale));
            // E.g. morale 15 shows red, 35 yellow, 40 or more green.
            ChatFormatting color = morale < 20 ? ChatFormatting.RED
                : morale < 40 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
            tooltip.add(Component.translatable("jade.sydaza.mood", mood, morale)
                .withStyle(color));
        }
    }
}
