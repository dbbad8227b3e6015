/*
 * Runs per-player village side errands: talking to a colony elder sets up or reports on an errand,
 * stored under a colony key in the player's QuestProfile. A server tick advances escort,
 * lost-colonist and mine errands, and hooks for kills, harvests and NPC deaths feed in progress.
 * Progress lives in the colony's side state, an int pair of quest index and count. Only credit
 * raises that count, and only for the player's current side quest of the matching type. Errand
 * records are NBT tags holding the type, dimension and colony plus per-type fields such as npc,
 * dest, target, zone and mobs, whose UUIDs let cleanup, onNpcDeath and claimed find the spawned
 * entities.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

import org.jetbrains.annotations.Nullable;

/**
 * Errand runtime for village side quests: escorts, lost colonists, mine
 * clearing and crop growing.
 */
public final class VillageQuests {
    /**
     * Item tag matched by lavaCatches.
     */
    public static final TagKey<Item> LAVA_CATCHES =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("sydaza", "prises_de_lave"));

    /**
     * Entity tags passed when spawning errand entities; onKill and onNpcDeath read the mine,
     * escort and lost tags back to recognise them.
     */
    private static final String ESCORT_TAG = "sydaza_escort";
    private static final String LOST_TAG = "sydaza_lost_colonist";
    private static final String MINE_TAG = "sydaza_mine_monster";
    private static final String AMBUSH_TAG = "sydaza_ambush";
    /**
     * Horizontal reach, in blocks, of the growth-block search around a harvested crop; the
     * vertical reach is fixed at 2.
     */
    private static final int GROWTH_RADIUS = 4;

    private VillageQuests() {
    }

    /**
     * Joins the dimension id and the packed center position with "|", so two colonies in different
     * dimensions with the same center still get distinct keys. The same string keys both
     * QuestProfile errands and QuestWorldData.sideDraw.
     */
    public static String colonyKey(ColonySavedData.Colony colony) {
        return colony.dimension.location() + "|" + colony.center.asLong();
    }

    @Nullable
    public static ColonySavedData.Colony colonyByKey(MinecraftServer server, String key) {
        // Linear scan over every colony, so it costs one key build per colony; returns null when
        // the colony no longer exists, which callers treat as a stale errand.
        for (ColonySavedData.Colony colony : ColonySavedData.get(server.overworld()).all()) {
            if (colonyKey(colony).equals(key)) return colony;
        }
        return null;
    }

    /**
     * Returns the saved side-quest draw for the colony, seeding it from the
     * highest side-quest progress of its players the first time.
     */
    public static int legacyKeep(ColonySavedData.Colony colony) {
        QuestWorldData world = QuestWorldData.get();
        // Without world data this answers 5 and caches nothing, so the seeding below runs once
        // data is available.
        if (world == null) return 5;
        String key = colonyKey(colony);
        Integer saved = world.sideDraw.get(key);
        if (saved != null) return saved;
        int keep = 0;
        // Each player's quest index plus one, capped at 5; e.g. indexes 2 and 7 give 3 and 5, so
        // keep is 5. A colony with no side state seeds 0.
        for (int[] state : colony.side.values()) keep = Math.max(keep, Math.min(5, state[0] + 1));
        world.sideDraw.put(key, keep);
        return keep;
    }

    public static int lavaCatches(ServerPlayer player, int amount) {
        // Vanilla clearOrCountMatchingItems removes up to amount matching items, also searching
        // the player's crafting grid, and returns how many matched.
        return player.getInventory().clearOrCountMatchingItems(stack -> stack.is(LAVA_CATCHES), amount, player.inventoryMenu.getCraftSlots());
    }

    @Nullable
    private static Quests.SideQuest current(ServerPlayer player, ColonySavedData.Colony colony) {
        List<Quests.SideQuest> quests = Quests.sideQuests(colony.faction, colony);
        int[] state = colony.sideState(player.getUUID());
        return state[0] < quests.size() ? quests.get(state[0]) : null;
    }

    /**
     * Adds amount to the player's count for the current quest, but only when that quest has the
     * given type. The result is clamped to quest.count(): e.g. count 5, state 4, amount 3 gives 5,
     * and the completion message fires once because later calls return at the check below.
     */
    private static void credit(ServerPlayer player, ColonySavedData.Colony colony, Quests.SideType type, int amount) {
        Quests.SideQuest quest = current(player, colony);
        if (quest == null || quest.type() != type) return;
        int[] state = colony.sideState(player.getUUID());
        if (state[1] >= quest.count()) return;
        state[1] = Math.min(quest.count(), state[1] + amount);
        colony.setSideState(player.getUUID(), state);
        // Side state lives in the overworld's ColonySavedData, so that instance is marked dirty
        // whatever dimension the player is in.
        ColonySavedData.get(player.server.overworld()).setDirty();
        if (state[1] >= quest.count()) {
            player.sendSystemMessage(Component.translatable("errand.sydaza.done", Component.translatable(colony.faction.translationKey())).withStyle(ChatFormatting.GREEN));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.3f);
        } else {
            // Progress goes to the action bar (overlay true) while completion above goes to chat.
            player.displayClientMessage(Component.translatable("errand.sydaza.progress", Component.translatable("side.sydaza." + quest.key(), quest.count()), state[1], quest.count()), true);
        }
    }

    /**
     * Entry point from the elder's dialogue: each type's talk method either starts a fresh errand
     * when load is null or reports on the existing one, sending every reply through say.
     */
    public static void talk(ServerPlayer player, MycilianEntity elder, ServerLevel overworld, ColonySavedData.Colony colony, Quests.SideQuest quest, Consumer<Component> say) {
        String key = colonyKey(colony);
        CompoundTag load = QuestProfile.errand(player, key);
        // A stored errand of another type belongs to an older quest; its entities are removed and
        // a new record is built below. Dropping that stored record is left to the type's talk
        // method.
        if (load != null && !load.getString("type").equals(quest.type().name())) {
            cleanup(player.server, load);
            load = null;
        }
        switch (quest.type()) {
            case ESCORT -> escortTalk(player, elder, overworld, colony, key, load, say);
            case FIND_LOST -> lostTalk(player, overworld, colony, key, load, say);
            case CLEAR_MINE -> mineTalk(player, overworld, colony, key, load, say);
            case GROW -> {
                // GROW needs only the base record; its progress comes from onHarvest, which looks
                // for this record by type.
                if (load == null) {
                    load = record(colony, quest.type());
                    QuestProfile.setErrand(player, key, load);
                }
                say.accept(Component.translatable("errand.sydaza.grow_hint." + colony.faction.id));
            }
            default -> {
            }
        }
    }

    /**
     * Base errand record shared by all types: the type name for dispatch and the dimension plus
     * center that levelOf and cleanup use to locate the world.
     */
    private static CompoundTag record(ColonySavedData.Colony colony, Quests.SideType type) {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        tag.putString("dim", colony.dimension.location().toString());
        tag.putLong("colony", colony.center.asLong());
        return tag;
    }

    /**
     * Removes the errand's NPC and ambush or mine monsters, then clears the stored record so the
     * next talk starts fresh.
     */
    public static void finish(ServerPlayer player, ColonySavedData.Colony colony) {
        String key = colonyKey(colony);
        CompoundTag load = QuestProfile.errand(player, key);
        if (load != null) {
            cleanup(player.server, load);
            QuestProfile.setErrand(player, key, null);
        }
    }

    /**
     * Entities can only be found while loaded in the record's dimension; those not loaded are left
     * in the world.
     */
    private static void cleanup(MinecraftServer server, CompoundTag load) {
        ServerLevel level = levelOf(server, load);
        if (level == null) return;
        if (load.hasUUID("npc")) {
            Entity npc = level.getEntity(load.getUUID("npc"));
            if (npc != null) {
                QuestNpcs.puff(level, npc, ParticleTypes.HAPPY_VILLAGER);
                npc.discard();
            }
        }
        // Both mob lists store UUIDs as int-array tags from NbtUtils.createUUID, hence the
        // TAG_INT_ARRAY element type.
        for (Tag tag : load.getList("mobs", Tag.TAG_INT_ARRAY)) {
            Entity entity = level.getEntity(NbtUtils.loadUUID(tag));
            if (entity != null) entity.discard();
        }
    }

    @Nullable
    private static ServerLevel levelOf(MinecraftServer server, CompoundTag load) {
        // tryParse gives null for a malformed id, and getLevel gives null for an unknown
        // dimension, so a broken record makes cleanup and tick skip it.
        ResourceLocation id = ResourceLocation.tryParse(load.getString("dim"));
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /**
     * With a live escort NPC this only reports direction and distance from the player to the
     * destination. Otherwise it spawns a merchant near the elder and stores npc, dest, to_village,
     * start and a cleared ambush flag, reusing the old record when there is one.
     */
    private static void escortTalk(ServerPlayer player, MycilianEntity elder, ServerLevel level, ColonySavedData.Colony colony, String key, @Nullable CompoundTag load, Consumer<Component> say) {
        if (load != null && load.hasUUID("npc")) {
            Entity present = level.getEntity(load.getUUID("npc"));
            BlockPos destination = BlockPos.of(load.getLong("dest"));
            if (present != null && present.isAlive()) {
                say.accept(Component.translatable("errand.sydaza.escort_status", QuestNpcs.direction(player.blockPosition(), destination), QuestNpcs.horizontalDistance(player.blockPosition(), destination), destination.getX(), destination.getY(), destination.getZ()));
                return;
            }
            // NPC not found: keep waiting while the player is far from the colony.
            if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) > 48 * 48) {
                say.accept(Component.translatable("errand.sydaza.escort_wait"));
                return;
            }
            cleanup(player.server, load);
            // Recreate below after the NPC is actually missing.
        }
        // Falls back to the player's position when no standing spot is found near the elder.
        BlockPos villageSpot = QuestNpcs.standingSpot(level, elder.blockPosition(), 1, 4, 3, 3, 12);
        if (villageSpot == null) villageSpot = player.blockPosition();
        BlockPos destination = null;
        boolean village = false;
        ColonySavedData data = ColonySavedData.get(level);
        // Only colonies closer than 800 blocks count; each hit lowers best, so the nearest
        // qualifying colony wins.
        double best = 800.0 * 800.0;
        for (ColonySavedData.Colony other : data.all(level)) {
            double distance = other.center.distSqr(colony.center);
            // Same faction, not this colony by reference, and more than 60 blocks away, so the
            // walk is never trivially short.
            if (other != colony && other.faction == colony.faction && distance > 60.0 * 60.0 && distance < best) {
                best = distance;
                destination = other.center;
                village = true;
            }
        }
        if (destination == null) {
            ColonySavedData.Base ruins = data.nearestPoint(level, colony.center, 600.0, "ruins");
            // Ruins within 50 blocks of the center are ignored for the same reason.
            if (ruins != null && ruins.pos().distSqr(colony.center) > 50.0 * 50.0) destination = ruins.pos();
        }
        if (destination == null) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // Last resort: a point 90 blocks away at a random angle and at the center's Y; e.g.
            // angle 0 gives center plus (90, 0, 0).
            destination = colony.center.offset((int) Math.round(Math.cos(angle) * 90.0), 0, (int) Math.round(Math.sin(angle) * 90.0));
        }
        MycilianEntity npc = QuestNpcs.spawnColonist(level, colony.faction, ColonistRole.MERCHANT, villageSpot, ESCORT_TAG);
        // If spawning fails no record is saved, so the next talk tries again.
        if (npc == null) return;
        npc.setCustomName(Component.translatable("errand.sydaza.escort_name"));
        CompoundTag record = load != null ? load : record(colony, Quests.SideType.ESCORT);
        record.putUUID("npc", npc.getUUID());
        record.putLong("dest", destination.asLong());
        record.putBoolean("to_village", village);
        // Recorded route length, at least 20, that tickEscort compares against to time the ambush.
        record.putInt("start", Math.max(20, QuestNpcs.horizontalDistance(villageSpot, destination)));
        record.putBoolean("ambush", false);
        QuestProfile.setErrand(player, key, record);
        say.accept(Component.translatable(village ? "errand.sydaza.escort_village" : "errand.sydaza.escort_point", QuestNpcs.direction(colony.center, destination), QuestNpcs.horizontalDistance(colony.center, destination), destination.getX(), destination.getY(), destination.getZ()));
    }

    /**
     * Existing errands get a hint toward the NPC if it is loaded, else toward the stored target.
     * New ones pick a hidden target and role but spawn nothing; tickLost spawns the colonist when
     * the player gets close.
     */
    private static void lostTalk(ServerPlayer player, ServerLevel level, ColonySavedData.Colony colony, String key, @Nullable CompoundTag load, Consumer<Component> say) {
        if (load != null) {
            if (load.getBoolean("following")) {
                say.accept(Component.translatable("errand.sydaza.lost_follow"));
                return;
            }
            BlockPos target = load.hasUUID("npc") && level.getEntity(load.getUUID("npc")) instanceof Entity npc ? npc.blockPosition() : BlockPos.of(load.getLong("target"));
            say.accept(Component.translatable("errand.sydaza.lost_hint", QuestNpcs.direction(player.blockPosition(), target), roundTo(QuestNpcs.horizontalDistance(player.blockPosition(), target), 10), QuestNpcs.depth(player.blockPosition(), target)));
            return;
        }
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // 60 to 140 blocks out, and 16 below to 4 above the center's Y, since nextInt(21) gives 0
        // to 20.
        int distance = 60 + level.random.nextInt(81);
        BlockPos target = colony.center.offset((int) Math.round(Math.cos(angle) * distance), -16 + level.random.nextInt(21), (int) Math.round(Math.sin(angle) * distance));
        CompoundTag record = record(colony, Quests.SideType.FIND_LOST);
        record.putLong("target", target.asLong());
        // 0, 1 or 2, mapped to farmer, miner or cook in tickLost.
        record.putInt("role", level.random.nextInt(3));
        QuestProfile.setErrand(player, key, record);
        say.accept(Component.translatable("errand.sydaza.lost_start", QuestNpcs.direction(colony.center, target), roundTo(distance, 10), QuestNpcs.depth(colony.center, target)));
    }

    /**
     * Rounds to the nearest multiple of step with a floor of step: 64 with step 10 gives 6.4,
     * rounded to 6, so 60; 3 gives 0, raised to 10.
     */
    private static int roundTo(int value, int step) {
        return Math.max(step, Math.round(value / (float) step) * step);
    }

    /**
     * New mine errands place a zone 20 to 40 blocks from the center and 6 to 14 blocks below it,
     * give the player a map marked at it and store it as zone.
     */
    private static void mineTalk(ServerPlayer player, ServerLevel level, ColonySavedData.Colony colony, String key, @Nullable CompoundTag load, Consumer<Component> say) {
        if (load != null) {
            BlockPos zone = BlockPos.of(load.getLong("zone"));
            say.accept(Component.translatable("errand.sydaza.mine_hint", QuestNpcs.direction(player.blockPosition(), zone), QuestNpcs.horizontalDistance(player.blockPosition(), zone), zone.getX(), zone.getY(), zone.getZ()));
            return;
        }
        BlockPos mine = colony.beds.get(ColonistRole.MINER);
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        int distance = 20 + level.random.nextInt(21);
        // With a miner bed the zone lies along the center-to-bed bearing; the random angle is then
        // unused.
        if (mine != null) angle = Math.atan2(mine.getZ() - colony.center.getZ(), mine.getX() - colony.center.getX());
        BlockPos zone = colony.center.offset((int) Math.round(Math.cos(angle) * distance), -6 - level.random.nextInt(9), (int) Math.round(Math.sin(angle) * distance));
        CompoundTag record = record(colony, Quests.SideType.CLEAR_MINE);
        record.putLong("zone", zone.asLong());
        QuestProfile.setErrand(player, key, record);
        ItemStack map = MapHelper.make(level, zone, Component.translatable("map.sydaza.mine_zone"), MapDecorationTypes.RED_X);
        // A full inventory drops the map at the player instead.
        if (!player.addItem(map)) player.drop(map, false);
        say.accept(Component.translatable("errand.sydaza.mine_start", QuestNpcs.direction(colony.center, zone), distance, zone.getX(), zone.getY(), zone.getZ()));
    }

    /**
     * Each kill of a Monster or mine-tagged mob within 22 blocks horizontally and 14 vertically of
     * a mine zone credits that colony; a kill near several zones credits each, and credit still
     * checks each colony's current quest.
     */
    public static void onKill(ServerPlayer player, LivingEntity dead) {
        if (!(dead instanceof Monster) && !dead.getTags().contains(MINE_TAG)) return;
        CompoundTag errands = QuestProfile.errands(player);
        for (String key : new ArrayList<>(errands.getAllKeys())) {
            CompoundTag errand = errands.getCompound(key);
            if (!errand.getString("type").equals(Quests.SideType.CLEAR_MINE.name())) continue;
            BlockPos zone = BlockPos.of(errand.getLong("zone"));
            if (QuestNpcs.horizontalDistance(zone, dead.blockPosition()) <= 22 && Math.abs(zone.getY() - dead.getBlockY()) <= 14) {
                ColonySavedData.Colony colony = colonyByKey(player.server, key);
                if (colony != null) credit(player, colony, Quests.SideType.CLEAR_MINE, 1);
            }
        }
    }

    /**
     * A ripe crop harvested near a growth block credits at most one GROW errand, the first whose
     * colony still exists.
     */
    public static void onHarvest(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        if (!isRipe(state) || !nearGrowthBlock(level, pos)) return;
        CompoundTag errands = QuestProfile.errands(player);
        for (String key : new ArrayList<>(errands.getAllKeys())) {
            if (!errands.getCompound(key).getString("type").equals(Quests.SideType.GROW.name())) continue;
            ColonySavedData.Colony colony = colonyByKey(player.server, key);
            if (colony != null) {
                credit(player, colony, Quests.SideType.GROW, 1);
                return;
            }
        }
    }

    private static boolean isRipe(BlockState state) {
        // Crop blocks use their own max-age test; for other blocks the first integer property
        // named age must be at its highest value and the block must be in the crops tag. E.g. an
        // age range of 0 to 3 needs age 3.
        if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
        for (var property : state.getProperties()) {
            if (property instanceof IntegerProperty age && property.getName().equals("age")) {
                int max = age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0);
                return max > 0 && state.getValue(age) == max && state.is(BlockTags.CROPS);
            }
        }
        return false;
    }

    private static boolean nearGrowthBlock(ServerLevel level, BlockPos crop) {
        // Scans a 9 x 5 x 9 box, 405 positions, centred on the crop.
        for (BlockPos pos : BlockPos.betweenClosed(crop.offset(-GROWTH_RADIUS, -2, -GROWTH_RADIUS), crop.offset(GROWTH_RADIUS, 2, GROWTH_RADIUS))) {
            if (level.getBlockState(pos).is(ModDecor.GROWTH_BLOCK.get())) return true;
        }
        return false;
    }

    /**
     * The first online player whose errand points at the dead NPC loses that errand with no
     * credit, and the method returns.
     */
    public static void onNpcDeath(ServerLevel level, Entity dead) {
        if (!dead.getTags().contains(ESCORT_TAG) && !dead.getTags().contains(LOST_TAG)) return;
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            CompoundTag errands = QuestProfile.errands(player);
            for (String key : new ArrayList<>(errands.getAllKeys())) {
                CompoundTag load = errands.getCompound(key);
                if (load.hasUUID("npc") && load.getUUID("npc").equals(dead.getUUID())) {
                    errands.remove(key);
                    player.sendSystemMessage(Component.translatable(dead.getTags().contains(ESCORT_TAG) ? "errand.sydaza.escort_failed" : "errand.sydaza.lost_failed").withStyle(ChatFormatting.RED));
                    return;
                }
            }
        }
        // Reached only when no online player held the NPC, e.g. the owner is offline; tick
        // consumes the UUID later and drops the matching errand.
        QuestWorldData.get(level.getServer()).failedNpcs.add(dead.getUUID());
    }

    /**
     * Runs every errand of every online player; keys are copied because errands can be removed
     * while looping.
     */
    public static void tick(MinecraftServer server) {
        QuestWorldData world = QuestWorldData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CompoundTag errands = QuestProfile.errands(player);
            for (String key : new ArrayList<>(errands.getAllKeys())) {
                CompoundTag errand = errands.getCompound(key);
                // remove returns true only if the UUID was pending, so each failed NPC drops
                // exactly one errand and is then forgotten.
                if (errand.hasUUID("npc") && world.failedNpcs.remove(errand.getUUID("npc"))) {
                    errands.remove(key);
                    player.sendSystemMessage(Component.translatable("errand.sydaza.npc_lost").withStyle(ChatFormatting.RED));
                    continue;
                }
                // Errands only tick while the player is in the errand's dimension.
                ServerLevel level = levelOf(server, errand);
                if (level == null || player.serverLevel() != level) continue;
                ColonySavedData.Colony colony = colonyByKey(server, key);
                // Errands of a vanished colony are dropped silently.
                if (colony == null) {
                    errands.remove(key);
                    continue;
                }
                // GROW and other types do nothing here; their progress is event-driven.
                switch (errand.getString("type")) {
                    case "ESCORT" -> tickEscort(player, level, colony, errand);
                    case "FIND_LOST" -> tickLost(player, level, colony, errand);
                    case "CLEAR_MINE" -> tickMine(player, level, colony, errand);
                    default -> {
                    }
                }
            }
        }
    }

    /**
     * Makes the escort follow the player; it does nothing while the NPC is unloaded or dead, which
     * escortTalk and onNpcDeath handle.
     */
    private static void tickEscort(ServerPlayer player, ServerLevel level, ColonySavedData.Colony colony, CompoundTag load) {
        if (!load.hasUUID("npc") || !(level.getEntity(load.getUUID("npc")) instanceof MycilianEntity npc) || !npc.isAlive()) return;
        BlockPos destination = BlockPos.of(load.getLong("dest"));
        QuestNpcs.follow(npc, player);
        int left = QuestNpcs.horizontalDistance(npc.blockPosition(), destination);
        // Arrival is within 10 blocks horizontally and vertically of the destination.
        if (left <= 10 && Math.abs(npc.getBlockY() - destination.getY()) <= 10) {
            credit(player, colony, Quests.SideType.ESCORT, 1);
            QuestNpcs.puff(level, npc, ParticleTypes.HAPPY_VILLAGER);
            npc.discard();
            // Removing npc keeps the record but stops further ticks from handling this escort.
            load.remove("npc");
            player.sendSystemMessage(Component.translatable("errand.sydaza.escort_arrived").withStyle(ChatFormatting.GREEN));
            return;
        }
        // One ambush per escort, once under 55% of the route remains and the player is within 24
        // blocks; e.g. start 100 triggers below 55 blocks left.
        if (!load.getBoolean("ambush") && left < load.getInt("start") * 0.55 && npc.distanceToSqr(player) < 24.0 * 24.0) {
            // The flag is set before spawning, so even if no monster finds a spot there is no
            // retry.
            load.putBoolean("ambush", true);
            ListTag ids = new ListTag();
            EntityType<?>[] types = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER};
            // Up to one zombie, one skeleton and one spider, 7 to 13 blocks from the NPC and aimed
            // at it; their UUIDs go into mobs for cleanup and claimed.
            for (int i = 0; i < 3; i++) {
                BlockPos spot = QuestNpcs.standingSpot(level, npc.blockPosition(), 7, 13, 4, 4, 10);
                if (spot == null) continue;
                Mob mob = QuestNpcs.spawnMonster(level, types[i], spot, AMBUSH_TAG);
                if (mob == null) continue;
                mob.setTarget(npc);
                ids.add(NbtUtils.createUUID(mob.getUUID()));
            }
            load.put("mobs", ids);
            if (!ids.isEmpty()) player.displayClientMessage(Component.translatable("errand.sydaza.escort_ambush").withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Three phases keyed on record fields: no npc means spawn once the player is near, npc without
     * following means wait for the player, and following means walk home.
     */
    private static void tickLost(ServerPlayer player, ServerLevel level, ColonySavedData.Colony colony, CompoundTag load) {
        BlockPos target = BlockPos.of(load.getLong("target"));
        if (!load.hasUUID("npc")) {
            // Requires the player within 40 blocks horizontally and the target position loaded.
            if (QuestNpcs.horizontalDistance(player.blockPosition(), target) > 40 || !level.isLoaded(target)) return;
            BlockPos spot = QuestNpcs.standingSpot(level, target, 0, 10, 14, 8, 16);
            int tries = load.getInt("tries") + 1;
            load.putInt("tries", tries);
            // After more than 8 failed tries near the target, a spot near the player is used
            // instead.
            if (spot == null && tries > 8) spot = QuestNpcs.standingSpot(level, player.blockPosition(), 6, 12, 6, 6, 16);
            if (spot == null) return;
            ColonistRole role = switch (load.getInt("role")) { case 0 -> ColonistRole.FARMER; case 1 -> ColonistRole.MINER; default -> ColonistRole.COOK; };
            MycilianEntity npc = QuestNpcs.spawnColonist(level, colony.faction, role, spot, LOST_TAG);
            if (npc == null) return;
            npc.setCustomName(Component.translatable("errand.sydaza.lost_name"));
            // Strong resistance (amplifier 1) for 36000 ticks, and restricted to 2 blocks around
            // its spot while waiting.
            npc.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 36000, 1));
            npc.restrictTo(spot, 2);
            load.putUUID("npc", npc.getUUID());
            // The target becomes the real spawn spot, so later hints and a respawn use where the
            // colonist actually stood.
            load.putLong("target", spot.asLong());
            return;
        }

        // When the NPC cannot be found and the player is within 24 blocks of a loaded spot, it is
        // treated as gone and respawned next tick at the stored target; farther away it may just
        // be unloaded.
        if (!(level.getEntity(load.getUUID("npc")) instanceof MycilianEntity npc) || !npc.isAlive()) {
            BlockPos waiting = BlockPos.of(load.getLong("target"));
            if (level.isLoaded(waiting) && QuestNpcs.horizontalDistance(player.blockPosition(), waiting) <= 24) {
                load.remove("npc");
                load.putBoolean("following", false);
            }
            return;
        }
        if (!load.getBoolean("following")) {
            // A note particle and ambient sound every 40 game ticks help the player locate it.
            if (level.getGameTime() % 40 == 0) {
                level.sendParticles(ParticleTypes.NOTE, npc.getX(), npc.getY() + 2.2, npc.getZ(), 1, 0, 0, 0, 0);
                level.playSound(null, npc.blockPosition(), SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 1.2f, 1.2f);
            }
            // Found when the player comes within 4.5 blocks; the resistance drops to amplifier 0
            // for 12000 ticks while it follows.
            if (npc.distanceToSqr(player) < 4.5 * 4.5) {
                load.putBoolean("following", true);
                npc.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                npc.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12000, 0));
                player.sendSystemMessage(Component.translatable("errand.sydaza.lost_found").withStyle(ChatFormatting.GREEN));
            }
            return;
        }
        QuestNpcs.follow(npc, player);
        // Home means within 14 blocks horizontally and 10 vertically of the colony center.
        if (QuestNpcs.horizontalDistance(npc.blockPosition(), colony.center) <= 14 && Math.abs(npc.getBlockY() - colony.center.getY()) <= 10) {
            credit(player, colony, Quests.SideType.FIND_LOST, 1);
            QuestNpcs.puff(level, npc, ParticleTypes.HEART);
            npc.discard();
            load.remove("npc");
            load.putBoolean("following", false);
            player.sendSystemMessage(Component.translatable("errand.sydaza.lost_home").withStyle(ChatFormatting.GREEN));
        }
    }

    /**
     * Runs only while the current quest is an unfinished CLEAR_MINE and the player is within 24
     * blocks horizontally and 16 vertically of a loaded zone; each wave waits for the previous one
     * to die.
     */
    private static void tickMine(ServerPlayer player, ServerLevel level, ColonySavedData.Colony colony, CompoundTag load) {
        Quests.SideQuest quest = current(player, colony);
        if (quest == null || quest.type() != Quests.SideType.CLEAR_MINE) return;
        int[] state = colony.sideState(player.getUUID());
        int left = quest.count() - state[1];
        BlockPos zone = BlockPos.of(load.getLong("zone"));
        if (left <= 0 || QuestNpcs.horizontalDistance(player.blockPosition(), zone) > 24 || Math.abs(player.getBlockY() - zone.getY()) > 16 || !level.isLoaded(zone)) return;
        // With no monsters on Peaceful, standing within 12 and 8 blocks of the zone credits all
        // the remaining kills at once.
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            if (QuestNpcs.horizontalDistance(player.blockPosition(), zone) <= 12 && Math.abs(player.getBlockY() - zone.getY()) <= 8) {
                player.sendSystemMessage(Component.translatable("errand.sydaza.mine_peaceful").withStyle(ChatFormatting.GREEN));
                credit(player, colony, Quests.SideType.CLEAR_MINE, left);
            }
            return;
        }
        // Keeps only the loaded, living monsters; any survivor blocks the next wave.
        ListTag ids = load.getList("mobs", Tag.TAG_INT_ARRAY);
        ListTag alive = new ListTag();
        for (Tag tag : ids) {
            Entity entity = level.getEntity(NbtUtils.loadUUID(tag));
            if (entity != null && entity.isAlive()) alive.add(tag);
        }
        if (!alive.isEmpty()) {
            load.put("mobs", alive);
            return;
        }
        long now = level.getGameTime();
        // next_wave is 0 when absent, so the first wave spawns at once and each later wave waits
        // 200 ticks.
        if (now < load.getLong("next_wave")) return;
        load.putLong("next_wave", now + 200L);
        // Zombie appears twice, so it is picked with chance 2 in 5.
        EntityType<?>[] types = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.ZOMBIE};
        // Wave size is remaining kills plus one, capped at 6; e.g. 2 left gives 3 monsters, 10
        // left gives 6.
        for (int i = 0; i < Math.min(left + 1, 6); i++) {
            BlockPos spot = QuestNpcs.standingSpot(level, zone, 0, 12, 8, 6, 12);
            if (spot == null) spot = QuestNpcs.standingSpot(level, player.blockPosition(), 8, 14, 4, 4, 12);
            if (spot == null) continue;
            Mob mob = QuestNpcs.spawnMonster(level, types[level.random.nextInt(types.length)], spot, MINE_TAG);
            if (mob == null) continue;
            mob.setTarget(player);
            alive.add(NbtUtils.createUUID(mob.getUUID()));
            // A monster spawned far from the zone moves the zone to the player.
            if (QuestNpcs.horizontalDistance(spot, zone) > 22) load.putLong("zone", player.blockPosition().asLong());
        }
        load.put("mobs", alive);
        // The warning is shown once per errand record.
        if (!alive.isEmpty() && !load.getBoolean("warned")) {
            load.putBoolean("warned", true);
            player.displayClientMessage(Component.translatable("errand.sydaza.mine_monsters").withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * True when any online player's errand references the UUID as its NPC or one of its monsters.
     */
    public static boolean claimed(MinecraftServer server, UUID id) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CompoundTag errands = QuestProfile.errands(player);
            for (String key : errands.getAllKeys()) {
                CompoundTag load = errands.getCompound(key);
                if (load.hasUUID("npc") && load.getUUID("npc").equals(id)) return true;
                for (Tag tag : load.getList("mobs", Tag.TAG_INT_ARRAY)) if (NbtUtils.loadUUID(tag).equals(id)) return true;
            }
        }
        return false;
    }
}
