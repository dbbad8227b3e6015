/*
 * Saved data and event handlers for war camps. Breaking a WarBeaconBlock near a registered camp
 * base, or a player killing a mob marked by makeCaptain, both lead to breakCamp. breakCamp records
 * the camp once, pushes back the army deadline of each nearby colony of the enemy faction, grants
 * reputation and drops the raid orders with effects. get always uses the overworld's storage, and
 * armyHeldBack compares a colony's stored deadline with the current game time. The two collections
 * are read and written while synchronized on the instance.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Camps de guerre : briser la balise d'un camp ou abattre son capitaine
 * retient l'armee des colonies ennemies proches. L'ordre de mission tombe sur
 * place.
 */
@EventBusSubscriber(modid = "sydaza")
public final class WarCamps extends SavedData {

    /**
     * Name under which the data is stored in the overworld's data storage.
     */
    private static final String DATA_ID = "sydaza_war_camps";
    /**
     * Entity tag that onDeath requires, together with CAMP_KEY, before treating a death as a
     * captain kill.
     */
    public static final String CAPTAIN_TAG = "sydaza_camp_captain";
    /**
     * Persistent-data key holding the camp's position packed with BlockPos.asLong.
     */
    private static final String CAMP_KEY = "sydaza_camp";

    /** Duree pendant laquelle l'armee est retenue, en ticks (40 minutes). */
    public static final long HELD_BACK_TICKS = 48000L;
    /** Rayon horizontal autour du camp ou les colonies ennemies sont retenues. */
    public static final double RADIUS = 300.0D;
    /** Reputation gagnee aupres de la faction ennemie du camp. */
    public static final int REPUTATION = 8;

    /**
     * Search distance from the broken beacon to the camp base it belongs to.
     */
    private static final double BEACON_REACH = 16.0D;

    /**
     * Packed positions of camps already broken; breakCamp treats a failed add as a repeat break.
     */
    private final LongSet broken = new LongOpenHashSet();
    /** colonie (centre de base) -> tick de jeu jusqu'auquel ses troupes sont retenues */
    private final Long2LongMap heldBack = new Long2LongOpenHashMap();

    public WarCamps() {}

    public static WarCamps get(ServerLevel level) {
        // Every dimension resolves to the one overworld instance; locking the storage keeps
        // concurrent callers from creating two copies.
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        synchronized (storage) {
            return storage.computeIfAbsent(new SavedData.Factory<>(WarCamps::new, WarCamps::load), DATA_ID);
        }
    }

    private static WarCamps load(CompoundTag tag, HolderLookup.Provider registries) {
        WarCamps save = new WarCamps();
        // Type 4 is the NBT long tag and type 10 the compound tag, matching what save writes.
        ListTag capsList = tag.getList("broken", 4);
        for (Tag t : capsList) {
            save.broken.add(((LongTag) t).getAsLong());
        }
        ListTag holds = tag.getList("held_back", 10);
        for (int i = 0; i < holds.size(); i++) {
            CompoundTag h = holds.getCompound(i);
            // If a colony appears twice, the later entry overwrites the earlier one.
            save.heldBack.put(h.getLong("colony"), h.getLong("until"));
        }
        return save;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag capsList = new ListTag();
        LongIterator it = broken.iterator();
        while (it.hasNext()) {
            capsList.add(LongTag.valueOf(it.nextLong()));
        }
        tag.put("broken", capsList);

        ListTag holds = new ListTag();
        for (var entry : heldBack.long2LongEntrySet()) {
            CompoundTag h = new CompoundTag();
            h.putLong("colony", entry.getLongKey());
            h.putLong("until", entry.getLongValue());
            holds.add(h);
        }
        tag.put("held_back", holds);
        return tag;
    }

    public static boolean armyHeldBack(ServerLevel level, ColonySavedData.Colony colony) {
        WarCamps save = get(level);
        synchronized (save) {
            // An absent colony reads as the map's default of 0, which is never above a
            // non-negative game time, so it counts as not held back.
            return save.heldBack.get(colony.center.asLong()) > level.getGameTime();
        }
    }

    /** Marque le mob comme capitaine du camp et le renforce. */
    public static void makeCaptain(Mob mob, BlockPos camp, Faction people) {
        // The tag and the stored camp position are what onDeath uses to recognise the captain and
        // find its camp.
        mob.addTag(CAPTAIN_TAG);
        mob.getPersistentData().putLong(CAMP_KEY, camp.asLong());
        mob.setCustomName(Component.translatable(
                "entity.sydaza.capitaine_" + people.id));
        // Un capitaine qui tient tout un camp vaut plus que la recrue du coin.
        var hp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            // Base max health is multiplied by 1.5 (20 becomes 30), then the mob is healed to the
            // new maximum so it does not spawn wounded; armour gains a flat 2.
            hp.setBaseValue(hp.getBaseValue() * 1.5D);
            mob.setHealth(mob.getMaxHealth());
        }
        var armour = mob.getAttribute(Attributes.ARMOR);
        if (armour != null) {
            armour.setBaseValue(armour.getBaseValue() + 2.0D);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only a server-side break by a ServerPlayer of a WarBeaconBlock is considered.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BlockState broken = event.getState();
        if (!(broken.getBlock() instanceof WarBeaconBlock beacon)) {
            return;
        }
        // La base enregistree pres du bloc brise : c'est le drapeau de ce camp.
        ColonySavedData.Base camp = ColonySavedData.get(level).nearestBase(
                level, event.getPos(), BEACON_REACH, RaiderLedgerItem.campType(beacon.faction()));
        // A beacon with no base of the matching camp type within 16 blocks is ignored. The base
        // position, not the beacon position, keys the camp, while the orders drop where the block
        // was broken.
        if (camp == null) {
            return;
        }
        breakCamp(level, camp.pos(), beacon.faction(), player, event.getPos());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // Only mobs carrying both the captain tag and a stored camp position count.
        if (!dead.getTags().contains(CAPTAIN_TAG) || !dead.getPersistentData().contains(CAMP_KEY)) {
            return;
        }
        // The direct killer is used if it is a player, otherwise the kill credit; deaths with no
        // player responsible are ignored.
        ServerPlayer player = event.getSource().getEntity() instanceof ServerPlayer sp ? sp
                : dead.getKillCredit() instanceof ServerPlayer cred ? cred : null;
        if (player == null) {
            return;
        }
        // The faction comes from the entity type: an Igneen is always IGNEEN and a Mycilian
        // reports its own faction; any other mob is ignored.
        Faction people = dead instanceof IgneenEntity ? Faction.IGNEEN
                : dead instanceof MycilianEntity m ? m.getFaction() : null;
        if (people == null) {
            return;
        }
        breakCamp(level, BlockPos.of(dead.getPersistentData().getLong(CAMP_KEY)),
                people, player, dead.blockPosition());
    }

    /** Brise un camp une seule fois : retient les colonies ennemies proches et recompense le joueur. */
    public static void breakCamp(ServerLevel level, BlockPos camp, Faction people,
                                 ServerPlayer player, BlockPos at) {
        // Camps outside the overworld are ignored entirely, with no message and no reward.
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        WarCamps save = get(level);
        long now = level.getGameTime();
        int held = 0;
        synchronized (save) {
            // A second break of the same camp only shows an action-bar notice and gives nothing.
            if (!save.broken.add(camp.asLong())) {
                player.displayClientMessage(Component.translatable(
                        "message.sydaza.war_camp.already").withStyle(ChatFormatting.GRAY), true);
                return;
            }
            // Toute colonie adverse assez proche voit son armee rappelee.
            for (ColonySavedData.Colony enemy : ColonySavedData.get(level).all(level)) {
                // Only colonies of the camp faction's enemy within 300 blocks horizontally (90000
                // squared) are affected.
                if (enemy.faction != people.enemy()
                        || horizontalDistSqr(enemy.center, camp) > RADIUS * RADIUS) {
                    continue;
                }
                // Holds stack: with now=1000 and an existing deadline of 30000 the new one is
                // 78000, while an expired or absent deadline gives now+48000 = 49000.
                long until = Math.max(save.heldBack.get(enemy.center.asLong()), now) + HELD_BACK_TICKS;
                save.heldBack.put(enemy.center.asLong(), until);
                held++;
            }
            // Marked dirty even when no colony was held, because the broken set changed.
            save.setDirty();
        }
        // Reputation goes to the faction opposing the camp, the same one whose colonies were held
        // back.
        MycilianReputation.add(player, people.enemy(), REPUTATION);

        // L'ordre de mission tombe a l'endroit du camp brise.
        ItemEntity orders = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                new ItemStack(StructureContent.raidOrders(people)));
        // The dropped orders get the standard pickup delay.
        orders.setDefaultPickUpDelay();
        level.addFreshEntity(orders);

        // Large smoke marks an Igneen camp and spore-blossom particles any other faction.
        level.sendParticles(people == Faction.IGNEEN ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SPORE_BLOSSOM_AIR,
                at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5, 30, 0.6, 0.6, 0.6, 0.02);
        level.playSound(null, at, SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 0.6F, 1.4F);

        player.sendSystemMessage(Component.translatable("message.sydaza.war_camp.broken." + people.id)
                .withStyle(ChatFormatting.GOLD));
        // The count of held colonies and the enemy faction's name are passed to whichever message
        // applies, held_back or no_colony.
        player.sendSystemMessage(Component.translatable(held > 0
                        ? "message.sydaza.war_camp.held_back"
                        : "message.sydaza.war_camp.no_colony",
                held, Component.translatable(people.enemy().translationKey()))
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Height is ignored, so a colony far above or below the camp still counts if it is close on
     * the map.
     */
    private static double horizontalDistSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
