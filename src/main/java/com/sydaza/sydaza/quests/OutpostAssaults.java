/*
 * Lets a player of a sworn faction start a timed assault on a nearby outpost owned by another
 * faction and resolves it wave by wave. `plant` stores each assault as a `CompoundTag` in
 * `QuestWorldData.assaults`, keyed by dimension and packed position, and spawns the first wave.
 * `tick` then reads and updates that tag: it counts down time and the attacker's absence, prunes
 * dead raiders, calls later waves and finally hands the record to `end`. `end` removes the record,
 * discards any remaining raiders and, on a win, captures the outpost and pays the attacker. Boss
 * bars live only in the in-memory `BARS` map under the same key, while `elderOffer` is a separate
 * path that sells a banner and hands out a map.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.world.structure.Outposts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

import org.jetbrains.annotations.Nullable;

/** Enemy outposts can be attacked. The player plants a WAR BANNER within
 *  reach of a rival outpost; the defenders answer in waves (each one
 *  larger than the last), a boss bar shows the progress to nearby
 *  players, and clearing the final wave and the garrison hands the
 *  outpost to the attacker's faction. */
public final class OutpostAssaults {
    private OutpostAssaults() {}

    /**
     * Entity tag put on every defender, next to the generic quest-mob tag.
     */
    public static final String ASSAULT_TAG = "sydaza_assault";
    /**
     * Copied into each assault record as "waves", and the record's copy is what `tick` and
     * `spawnWave` compare the current wave against.
     */
    private static final int WAVES = 3;
    /**
     * Assault length in ticks; `tick` takes 20 off per call, so 7200 lasts 360 calls, six minutes
     * if it runs once a second.
     */
    private static final long DURATION = 7200L;
    /**
     * Search radius handed to `Bridges.enemyOutpost` when a banner is planted.
     */
    private static final double REACH = 40;
    /**
     * Bars are never saved; `updateBar` recreates a missing one on the next tick, and `removeBar`
     * or `clearBars` hide and drop them.
     */
    private static final Map<String, ServerBossEvent> BARS = new HashMap<>();

    public static class WarBannerItem extends Item {
        public WarBannerItem(Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player instanceof ServerPlayer sp && OutpostAssaults.plant(sp)) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                return InteractionResultHolder.consume(stack);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip,
                TooltipFlag flag) {
            tip.add(Component.translatable("item.sydaza.banniere_de_guerre.desc")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Builds the dimension id, a '|' and the packed block position, so one outpost maps to exactly
     * one assault record and one bar.
     */
    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + "|" + pos.asLong();
    }

    /**
     * Each check fails with an action-bar message and false, in this order: no allegiance,
     * peaceful difficulty, truce, no enemy outpost in reach, outpost already under assault.
     */
    public static boolean plant(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Faction people = FactionData.allegiance(player);
        if (people == null) {
            player.displayClientMessage(Component.translatable("assault.sydaza.no_people"), true);
            return false;
        }
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Component.translatable("assault.sydaza.peaceful"), true);
            return false;
        }
        if (Bridges.isTruce(level)) {
            player.displayClientMessage(Component.translatable("assault.sydaza.truce"), true);
            return false;
        }
        Outposts.Outpost target = Bridges.enemyOutpost(level, player.blockPosition(),
                people, REACH);
        if (target == null) {
            player.displayClientMessage(Component.translatable("assault.sydaza.no_outpost"), true);
            return false;
        }
        QuestWorldData data = QuestWorldData.get(level.getServer());
        String key = key(level, target.pos());
        // An outpost can carry only one running assault, whoever started it.
        if (data.assaults.containsKey(key)) {
            player.displayClientMessage(Component.translatable("assault.sydaza.already"), true);
            return false;
        }
        CompoundTag a = new CompoundTag();
        a.putString("dim", level.dimension().location().toString());
        a.putLong("pos", target.pos().asLong());
        a.putUUID("player", player.getUUID());
        a.putInt("people", people.ordinal());
        a.putInt("waves", WAVES);
        // Defenders per wave start at 3 plus the rank ordinal minus one, floored at zero; ordinals
        // 0 and 1 give 3, and ordinal 3 gives 5.
        a.putInt("per", 3 + Math.max(0, Ranks.rankOf(player).ordinal() - 1));
        a.putLong("left", DURATION);
        data.assaults.put(key, a);
        // Waves target the planting player from the start; the record has no "wave" yet, so this
        // spawns wave 1.
        spawnWave(level, a, target.pos(), people.enemy(), player);
        level.playSound(null, player.blockPosition(), SoundEvents.RAID_HORN.value(),
                SoundSource.PLAYERS, 2.0f, 0.9f);
        player.sendSystemMessage(Component.translatable("assault.sydaza.started",
                Component.translatable(people.enemy().translationKey())).withStyle(ChatFormatting.GOLD));
        return true;
    }

    private static void spawnWave(ServerLevel level, CompoundTag a, BlockPos center,
            Faction enemy, @Nullable ServerPlayer target) {
        // A missing "wave" reads as 0, which makes the first call wave 1.
        int wave = a.getInt("wave") + 1;
        a.putInt("wave", wave);
        // Resets the respite countdown so `tick` starts a fresh ten-second pause after this wave
        // is cleared.
        a.putLong("next", 0);
        ListTag ids = new ListTag();
        Mob boss = null;
        // Size grows by one per wave: with per 3, waves 1 to 3 try 3, 4 and 5 spawns; a failed
        // spot or spawn just yields fewer defenders.
        for (int i = 0; i < a.getInt("per") + wave - 1; i++) {
            BlockPos spot = QuestNpcs.standingSpot(level, center, 4, 14, 4, 6, 12);
            if (spot == null) continue;
            Mob mob = defender(level, enemy, spot, center, i, wave);
            if (mob == null) continue;
            if (target != null) mob.setTarget(target);
            ids.add(NbtUtils.createUUID(mob.getUUID()));
            // Keeps the defender with the highest max health, and on a tie the earlier one stays.
            if (boss == null || mob.getMaxHealth() > boss.getMaxHealth()) boss = mob;
        }
        // the strongest defender of the last wave becomes a named Champion
        if (wave == a.getInt("waves") && boss != null) {
            EliteNames.toughen(boss,
                    Component.translatable("raid.sydaza.champion_named",
                    EliteNames.fullName(EliteNames.randomName(level.random),
                            level.random.nextInt(16))),
                    2.0, 0.5, level.random);
        }
        // Replaces the list wholesale; later waves are spawned only once `tick` has found the
        // previous list empty.
        a.put("raiders", ids);
    }

    @Nullable
    private static Mob defender(ServerLevel level, Faction enemy, BlockPos pos, BlockPos center,
            int index, int wave) {
        // Igneen enemies get a role from the index: index 0 of the final wave is the warsmith, and
        // otherwise index mod 3 gives soldier (0), archer (1) or raider (2). Any other enemy
        // becomes a wild Mycilian, a mage at index mod 3 equal to 1 and a guard otherwise.
        Mob mob;
        if (enemy == Faction.IGNEEN) {
            IgneenRole role = wave == WAVES && index == 0 ? IgneenRole.WARSMITH
                    : index % 3 == 1 ? IgneenRole.ARCHER
                    : index % 3 == 2 ? IgneenRole.RAIDER : IgneenRole.SOLDIER;
            IgneenEntity ign = ModEntities.IGNEENS.get(role).get().create(level);
            if (ign != null) ign.setHome(center, 20);
            mob = ign;
        } else {
            ColonistRole role = index % 3 == 1 ? ColonistRole.MAGE : ColonistRole.GUARD;
            MycilianEntity m = ModEntities.colonist(Faction.MYCILIAN, role).create(level);
            if (m != null) m.setWild(true);
            mob = m;
        }
        if (mob == null) return null;
        // Centres the mob on the block with a random yaw before `finalizeSpawn`, so spawn-time
        // setup sees the final position.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                MobSpawnType.EVENT, null);
        // Only Mycilian defenders are homed here and hardened; Igneens already got a home with
        // radius 20 when created.
        if (mob instanceof MycilianEntity m) {
            m.setHome(center); // defenders hold their ground
            harden(m, wave == WAVES && index == 0);
        }
        mob.addTag("sydaza_quest_mob");
        mob.addTag(ASSAULT_TAG);
        // Keeps defenders from despawning while the assault still tracks their UUIDs.
        mob.setPersistenceRequired();
        // A refused entity returns null, which `spawnWave` skips.
        return level.addFreshEntity(mob) ? mob : null;
    }

    /**
     * The champion gets +100% base max health and +5 armor, others +30% and +2; with base health
     * 20 that is 40 or 26. Healing comes after the modifiers so the mob starts at its new maximum.
     */
    private static void harden(MycilianEntity m, boolean boss) {
        modify(m, Attributes.MAX_HEALTH, "assault_health", boss ? 1.0 : 0.3,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modify(m, Attributes.ARMOR, "assault_armor", boss ? 5.0 : 2.0,
                AttributeModifier.Operation.ADD_VALUE);
        m.setHealth(m.getMaxHealth());
    }

    /**
     * Skips the modifier when one with the same id is already on the attribute, so repeated
     * hardening never stacks.
     */
    private static void modify(Mob mob, Holder<Attribute> holder, String id, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance inst = mob.getAttribute(holder);
        ResourceLocation rid = ResourceLocation.fromNamespaceAndPath("sydaza", id);
        if (inst != null && !inst.hasModifier(rid)) {
            inst.addPermanentModifier(new AttributeModifier(rid, amount, op));
        }
    }

    /**
     * Each call advances every assault by 20 ticks. The entries are copied first because `end`
     * removes records during the loop.
     */
    public static void tick(MinecraftServer server) {
        QuestWorldData data = QuestWorldData.get(server);
        for (var entry : new ArrayList<>(data.assaults.entrySet())) {
            String key = entry.getKey();
            CompoundTag a = entry.getValue();
            ResourceLocation dimId = ResourceLocation.tryParse(a.getString("dim"));
            ServerLevel level = dimId == null ? null
                    : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
            BlockPos center = BlockPos.of(a.getLong("pos"));
            // An unknown dimension drops the record silently, with no message to the attacker.
            if (level == null) {
                data.assaults.remove(key);
                removeBar(key);
                continue;
            }
            // an unloaded outpost puts the assault on hold
            if (!level.isPositionEntityTicking(center)) {
                removeBar(key);
                continue;
            }
            Faction people = Faction.byOrdinal(a.getInt("people"));
            ServerPlayer player = server.getPlayerList().getPlayer(a.getUUID("player"));
            Outposts.Outpost outpost = Outposts.get(level).at(level, center, 2.0);
            // An outpost that vanished or already belongs to the attacker's faction ends the
            // assault as lost, without an outpost to capture.
            if (people == null || outpost == null || outpost.owner() == people) {
                end(level, key, a, false, player, null); // the place fell some other way
                continue;
            }
            long left = a.getLong("left") - 20;
            a.putLong("left", left);
            // the attacker must stay within 64 blocks; thirty seconds away
            // ends the assault
            boolean here = player != null && player.isAlive() && player.serverLevel() == level
                    && player.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 64.0 * 64.0;
            // Absence grows by 20 per call while the attacker is dead, offline, in another
            // dimension or beyond 64 blocks, and drops to 0 on return. After 31 such calls in a
            // row it exceeds 600.
            int away = here ? 0 : a.getInt("absent") + 20;
            a.putInt("absent", away);
            if (left <= 0 || away > 600) {
                end(level, key, a, false, player, outpost);
                continue;
            }
            // wave progress: survivors, living garrison, boss bars
            ListTag raiders = new ListTag();
            // Type 11 is the int-array NBT form that `NbtUtils.createUUID` writes. Raiders that
            // are dead or not currently loaded are dropped and count as cleared.
            for (Tag t : a.getList("raiders", 11)) {
                Entity e = level.getEntity(NbtUtils.loadUUID(t));
                if (e != null && e.isAlive()) {
                    raiders.add(t);
                    // raiders without a target are pointed back at the attacker
                    if (here && e instanceof Mob rm && rm.getTarget() == null) rm.setTarget(player);
                }
            }
            a.put("raiders", raiders);
            int garrison = Outposts.garrisonAlive(level, outpost);
            updateBar(level, key, a, center, people, raiders.size() + garrison);
            // The bar's foe count adds living raiders and the surviving garrison; while any raider
            // lives, nothing else advances.
            if (!raiders.isEmpty()) continue;
            // wave cleared: either the next is called, or the garrison answers
            if (a.getInt("wave") < a.getInt("waves")) {
                // A "next" of 0 means the pause has not begun. It is set to 200, then loses 20 per
                // call down to 20, and the following call spawns; that is 11 calls from clearing
                // to the new wave. `spawnWave` resets it to 0.
                long next = a.getLong("next");
                if (next == 0) {
                    a.putLong("next", 200); // ten seconds of respite
                    if (player != null) player.displayClientMessage(
                            Component.translatable("assault.sydaza.wave_cleared"), true);
                } else if (next - 20 <= 0) {
                    // The new wave gets the attacker as target only if they are present; raiders
                    // without a target are re-aimed on later calls.
                    spawnWave(level, a, center, people.enemy(), here ? player : null);
                    if (player != null) player.displayClientMessage(Component.translatable(
                            "assault.sydaza.next_wave", a.getInt("wave"), a.getInt("waves"))
                            .withStyle(ChatFormatting.RED), true);
                } else {
                    a.putLong("next", next - 20);
                }
                continue;
            }
            // final wave down: the outpost is captured...
            if (garrison == 0) {
                end(level, key, a, true, player, outpost);
                continue;
            }
            // ...or the holdouts must be hunted too
            if (player != null && level.getGameTime() % 200 == 0) {
                player.displayClientMessage(Component.translatable(
                        "assault.sydaza.garrison_left", garrison), true);
            }
        }
    }

    private static void updateBar(ServerLevel level, String key, CompoundTag a, BlockPos center,
            Faction people, int foes) {
        // Colour is fixed when the bar is first made: green for a Mycilian attacker, yellow
        // otherwise.
        ServerBossEvent bar = BARS.computeIfAbsent(key, k -> new ServerBossEvent(
                Component.empty(), people == Faction.MYCILIAN
                        ? BossEvent.BossBarColor.GREEN : BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.NOTCHED_6));
        // The name shows current wave, total waves, foes left and seconds left, with "left"
        // divided by 20.
        bar.setName(Component.translatable("assault.sydaza.bar",
                a.getInt("wave"), a.getInt("waves"), foes, a.getLong("left") / 20));
        // Progress is the remaining share of `DURATION`, clamped to 0..1; 3600 ticks left shows
        // half.
        bar.setProgress(Math.max(0f, Math.min(1f, a.getLong("left") / (float) DURATION)));
        // Viewers in another dimension or over 80 blocks away (straight-line distance) are
        // dropped. The list is copied because removal changes the bar's player set.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            if (p.serverLevel() != level || p.distanceToSqr(center.getX(), center.getY(), center.getZ())
                    > 80.0 * 80.0) bar.removePlayer(p);
        }
        // Anyone in this level within 80 blocks is shown the bar, not only the attacker.
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 80.0 * 80.0) {
                bar.addPlayer(p);
            }
        }
    }

    private static void removeBar(String key) {
        // Removing from the map and clearing viewers together keeps no orphaned bar on any client.
        ServerBossEvent bar = BARS.remove(key);
        if (bar != null) bar.removeAllPlayers();
    }

    public static void clearBars() {
        // Assault records stay in `QuestWorldData`, so a bar for a still-running assault reappears
        // on its next tick.
        for (ServerBossEvent bar : BARS.values()) bar.removeAllPlayers();
        BARS.clear();
    }

    private static void end(ServerLevel level, String key, CompoundTag a, boolean won,
            @Nullable ServerPlayer player, @Nullable Outposts.Outpost outpost) {
        // The record and bar go first, so a failure later in the reward path cannot leave the
        // assault running.
        QuestWorldData.get(level.getServer()).assaults.remove(key);
        removeBar(key);
        // Every tracked raider still loaded is removed with a puff, alive or not, whether the
        // assault was won or lost.
        for (Tag t : a.getList("raiders", 11)) {
            Entity e = level.getEntity(NbtUtils.loadUUID(t));
            if (e != null) {
                level.sendParticles(ParticleTypes.POOF,
                        e.getX(), e.getY() + 1, e.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
                e.discard();
            }
        }
        Faction people = Faction.byOrdinal(a.getInt("people"));
        // A win needs the outpost and a valid faction; every other case, including the outpost
        // falling some other way, falls through to the failure message.
        if (won && outpost != null && people != null) {
            Bridges.captureOutpost(level, outpost, people);
            if (player != null) {
                // Heroes and conquerors are paid half again as much
                boolean champion = Ranks.rankOf(player) == Ranks.Rank.HERO
                        || QuestProfile.isConqueror(player);
                double bonus = champion ? 1.5 : 1.0;
                // The base reward is 16 coins of the attacker's currency; `Math.round(16 * 1.5)`
                // gives 24 for champions.
                ItemStack reward = Currency.stack(people, (int) Math.round(16 * bonus));
                player.addItem(reward);
                // `addItem` shrinks the stack by what fit, so only the overflow is dropped.
                if (!reward.isEmpty()) player.drop(reward, false);
                MycilianReputation.add(player, people, 10);
                SkillManager.gainXp(player, SkillCategory.FIGHTER, 150);
                ModAdvancements.grant(player, "quetes/prise_d_avant_poste");
                QuestProfile.increment(player, "outposts");
                player.sendSystemMessage(Component.translatable("assault.sydaza.won",
                        Component.translatable(people.translationKey())).withStyle(ChatFormatting.GOLD));
                // the next enemy outpost is marked on a map
                Outposts.Outpost next = Outposts.get(level).nearest(level,
                        outpost.pos(), 4000, people.enemy());
                if (next != null) {
                    ItemStack pierre = MapHelper.make(level,
                            next.pos(), Component.translatable("map.sydaza.outpost_enemy"),
                            MapDecorationTypes.RED_X);
                    CompoundTag mapTag = new CompoundTag();
                    // Tags the map with its target so `hasOutpostMap` recognises it later; this
                    // path hands one out without checking for duplicates.
                    mapTag.putLong(MAP_TAG, next.pos().asLong());
                    pierre.set(DataComponents.CUSTOM_DATA, CustomData.of(mapTag));
                    // Whatever does not fit in the inventory is dropped at the player.
                    if (!player.addItem(pierre)) player.drop(pierre, false);
                }
            }
            return;
        }
        if (player != null) {
            player.sendSystemMessage(Component.translatable("assault.sydaza.failed")
                    .withStyle(ChatFormatting.RED));
        }
    }

    /** True if the entity is a raider of a running assault. */
    public static boolean claimed(MinecraftServer server, Entity entity) {
        for (CompoundTag a : QuestWorldData.get(server).assaults.values()) {
            for (Tag t : a.getList("raiders", 11)) {
                if (NbtUtils.loadUUID(t).equals(entity.getUUID())) return true;
            }
        }
        return false;
    }

    // ---- the Elder's audience ----
    public static final int BANNER_PRICE = 8;

    /** Offer war to a player. Requires being sworn to the Elder's people and
     *  at least Soldier rank; a player without a war banner buys one, and a
     *  map to the nearest enemy outpost is handed over unless one is
     *  already carried or stored. */
    public static void elderOffer(ServerPlayer player, Faction elderPeople,
            Consumer<Component> say) {
        // The player must be sworn to the Elder's faction; no allegiance never matches.
        Faction sworn = FactionData.allegiance(player);
        if (sworn != elderPeople) {
            say.accept(Component.translatable("assault.sydaza.elder_not_sworn"));
            return;
        }
        if (!Ranks.rankOf(player).atLeast(Ranks.Rank.SOLDIER)) {
            say.accept(Component.translatable("assault.sydaza.elder_rank"));
            return;
        }
        if (Bridges.isTruce(player.serverLevel())) {
            say.accept(Component.translatable("assault.sydaza.truce"));
            return;
        }
        var level = player.serverLevel();
        Outposts.Outpost target = Outposts.get(level).nearest(level, player.blockPosition(),
                4000, sworn.enemy());
        if (target == null) {
            say.accept(Component.translatable("assault.sydaza.elder_none"));
            return;
        }
        // players already carrying a banner pay nothing; the rest buy one
        boolean armed = player.getInventory().clearOrCountMatchingItems(
                s -> s.is(QuestItems.WAR_BANNER.get()), 0, player.inventoryMenu.getCraftSlots()) > 0;
        if (!armed) {
            Component price = Currency.amount(elderPeople, BANNER_PRICE);
            // A failed payment stops the offer before any banner or map is given.
            if (!Currency.take(player, elderPeople, BANNER_PRICE)) {
                say.accept(Component.translatable("assault.sydaza.elder_price", price));
                return;
            }
            // `placeItemBackInInventory` drops the item at the player when there is no room.
            player.getInventory().placeItemBackInInventory(new ItemStack(QuestItems.WAR_BANNER.get()));
            say.accept(Component.translatable("assault.sydaza.elder_banner", price));
        }
        // one map per target: each map records its outpost, and none is
        // handed out if one is already in the inventory or the ender chest
        if (!hasOutpostMap(player, target.pos())) {
            ItemStack map = MapHelper.make(level,
                    target.pos(), Component.translatable("map.sydaza.outpost_enemy"),
                    MapDecorationTypes.RED_X);
            CompoundTag tag = new CompoundTag();
            tag.putLong(MAP_TAG, target.pos().asLong());
            map.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.getInventory().placeItemBackInInventory(map);
        }
        // Direction and horizontal distance are measured from where the player stands now.
        say.accept(Component.translatable("assault.sydaza.elder_target",
                QuestNpcs.direction(player.blockPosition(), target.pos()),
                QuestNpcs.horizontalDistance(player.blockPosition(), target.pos())));
    }

    /** Custom data key holding the target outpost of a map. */
    private static final String MAP_TAG = "sydaza_outpost_map";

    /**
     * Only top-level stacks are checked, in the whole player inventory and the ender chest; maps
     * inside containers held there are not seen.
     */
    private static boolean hasOutpostMap(ServerPlayer player, BlockPos target) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isOutpostMap(player.getInventory().getItem(i), target)) return true;
        }
        for (int i = 0; i < player.getEnderChestInventory().getContainerSize(); i++) {
            if (isOutpostMap(player.getEnderChestInventory().getItem(i), target)) return true;
        }
        return false;
    }

    /**
     * A map counts only if its stored packed position equals the target's, so maps to other
     * outposts do not block a new one.
     */
    private static boolean isOutpostMap(ItemStack stack, BlockPos target) {
        if (stack.isEmpty()) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(MAP_TAG) && tag.getLong(MAP_TAG) == target.asLong();
    }
}
