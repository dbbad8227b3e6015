package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.bosses.BossItems;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Keys to the protector bosses, handed out by a faction's elder. Each key
 * carries its owner and a serial; when a new key is issued, older ones go
 * cold and can no longer summon the boss.
 */
@EventBusSubscriber(modid = "sydaza")
public final class ElderKeys {

    /** Per-player count of keys given, in the {@link QuestProfile}. */
    static final String PROFILE_KEY = "elder_keys";
    /** NBT — which player a boss key belongs to. */
    private static final String OWNER = "sydaza_key_owner";
    /** NBT — the serial the key was cast with. */
    private static final String SERIAL = "sydaza_key_serial";

    /** A protector boss with its key, relic and altar. */
    public enum Boss {
        /**
         * The second value of each constant is the advancement path checked in beaten().
         */
        QUEEN("queen", "reine_dechue"),
        LORD("lord", "seigneur_dechu");

        /** Used in translation keys and in the world records. */
        public final String id;
        /** The advancement marking this boss as beaten. */
        final String advancement;

        Boss(String id, String advancement) {
            this.id = id;
            this.advancement = advancement;
        }

        /**
         * Mycilians are sent to the queen, every other faction to the lord.
         */
        public static Boss protectorOf(Faction faction) {
            // Any faction other than MYCILIAN, including ones added later, maps to LORD.
            return faction == Faction.MYCILIAN ? QUEEN : LORD;
        }

        Item key() {
            return this == QUEEN ? ModItems.SPORE_HEART.get() : ModItems.FORGE_SEAL.get();
        }

        Item relic() {
            return this == QUEEN ? BossItems.SPORE_RELIC.get() : BossItems.EMBER_RELIC.get();
        }

        boolean isAltar(BlockState state) {
            return this == QUEEN ? state.is(ModBlocks.SPORE_ALTAR.get())
                    : state.is(ModBlocks.FORGE_ALTAR.get());
        }

        /**
         * Returns null for any stack that is neither boss key, which ends the altar handler early.
         */
        static @Nullable Boss ofKey(ItemStack stack) {
            return stack.is(ModItems.SPORE_HEART.get()) ? QUEEN
                    : stack.is(ModItems.FORGE_SEAL.get()) ? LORD : null;
        }

        /** The protector this entity is, or null for anyone else. */
        static @Nullable Boss ofEntity(Entity entity) {
            return entity instanceof SporeQueenEntity ? QUEEN
                    : entity instanceof ForgeLordEntity ? LORD : null;
        }
    }

    /**
     * The last key used on a matching altar. The protector that joins the level
     * in the same tick near the altar is attributed to that player.
     */
    private static @Nullable Pending pending;

    private record Pending(UUID player, Boss boss, ResourceKey<Level> dimension,
                                           BlockPos spawn, long time) {
    }

    private ElderKeys() {
    }

    /**
     * Has the elder of {@code faction} hand out or talk about the key to its
     * protector. Returns false, saying nothing, when the player has already
     * beaten that protector.
     */
    public static boolean offer(ServerPlayer player, Faction faction, Consumer<Component> say) {
        Boss boss = Boss.protectorOf(faction);
        // Beaten is checked first, so a player who has beaten the protector gets neither key nor
        // hint.
        if (beaten(player, boss)) {
            return false;
        }
        String people = faction.id;
        // Checked before the key count, so while this player's summoned boss lives, no key is
        // given, even if none is carried.
        if (summonedAlive(player.server, player.getUUID(), boss)) {
            // The boss summoned with this player's key is still alive: no new key, no hint.
            say.accept(Component.translatable("elder.sydaza.own_key.risen." + people));
            return true;
        }
        int given = given(player, boss);
        // A zero count means a first visit, so the key is given without asking whether one is
        // carried.
        if (given == 0) {
            give(player, boss);
            say.accept(Component.translatable("elder.sydaza.own_key.reveal." + people));
        } else if (carries(player, boss)) {
            // A working key is still at hand, so no new one is given.
            say.accept(Component.translatable("elder.sydaza.own_key.carry." + people));
        } else {
            give(player, boss);
            say.accept(Component.translatable("elder.sydaza.own_key.again." + people));
        }
        where(player, boss, faction, say);
        return true;
    }

    /** Whether this player has beaten the protector: the advancement, or its relic in the inventory. */
    static boolean beaten(ServerPlayer player, Boss boss) {
        Item relic = boss.relic();
        // A max count of 0 only counts matches and removes nothing. The crafting grid is counted
        // too.
        return MainStory.advancement(player, boss.advancement)
                || player.getInventory().clearOrCountMatchingItems(
                        stack -> stack.is(relic), 0, player.inventoryMenu.getCraftSlots()) > 0;
    }

    /** Boss keys this player has ever been given. */
    static int given(ServerPlayer player, Boss boss) {
        return QuestProfile.get(player).getCompound(PROFILE_KEY).getInt(boss.id);
    }

    /** Whether a working key of this boss is in the player's inventory or ender chest. */
    private static boolean carries(ServerPlayer player, Boss boss) {
        // A working key in either the inventory or the ender chest blocks a new one. Keys in other
        // containers or on the ground are not found.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (working(player.server, player.getInventory().getItem(slot), boss)) {
                return true;
            }
        }
        for (int slot = 0; slot < player.getEnderChestInventory().getContainerSize(); slot++) {
            if (working(player.server, player.getEnderChestInventory().getItem(slot), boss)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the stack is this boss's key and has not gone cold.
     */
    private static boolean working(MinecraftServer server, ItemStack stack, Boss boss) {
        return !stack.isEmpty() && stack.is(boss.key()) && !isCold(server, stack, boss);
    }

    /** A key is cold when its serial no longer matches the one recorded for its owner. */
    private static boolean isCold(MinecraftServer server, ItemStack stack, Boss boss) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A key without owner data never goes cold, so it keeps working on the altar and counts as
        // carried.
        if (data == null || !data.contains(OWNER)) {
            return false;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.hasUUID(OWNER)) {
            return false;
        }
        // Serials are per owner and boss. With no recorded serial the key stays usable. Example:
        // the first key gets serial 1 and the second serial 2, so from then on the first key is
        // cold.
        Integer current = QuestWorldData.get(server).keySerials
                .get(record(tag.getUUID(OWNER), boss));
        return current != null && current != tag.getInt(SERIAL);
    }

    private static void give(ServerPlayer player, Boss boss) {
        // The profile tag is written back below, since a missing compound comes back as a fresh
        // tag that is not stored.
        CompoundTag keys = QuestProfile.get(player).getCompound(PROFILE_KEY);
        keys.putInt(boss.id, keys.getInt(boss.id) + 1);
        QuestProfile.get(player).put(PROFILE_KEY, keys);

        // merge starts at 1 and adds 1 each time, so every key cast gets a higher serial than any
        // earlier key of that owner and boss.
        int serial = QuestWorldData.get(player.server).keySerials
                .merge(record(player.getUUID(), boss), 1, Integer::sum);
        ItemStack key = new ItemStack(boss.key());
        CompoundTag tag = new CompoundTag();
        tag.putUUID(OWNER, player.getUUID());
        tag.putInt(SERIAL, serial);
        key.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // With a full inventory the key is dropped at the player's feet rather than lost.
        if (!player.addItem(key)) {
            player.drop(key, false);
        }
    }

    /**
     * Tells where the boss site lies, rounded to 16 blocks.
     */
    private static void where(ServerPlayer player, Boss boss, Faction faction,
                              Consumer<Component> say) {
        // Example: x = 1234 gives 1234 / 16 = 77.125, which rounds to 77, so the hint shows 1232.
        BlockPos found = Quests.bossSite(player.serverLevel(), player.blockPosition(), boss.id);
        if (found == null) {
            say.accept(Component.translatable("elder.sydaza.own_key.unknown." + faction.id));
        } else {
            say.accept(Component.translatable("elder.sydaza." + boss.id + "_hint",
                    (long) Math.round(found.getX() / 16.0) * 16,
                    (long) Math.round(found.getY() / 16.0) * 16,
                    (long) Math.round(found.getZ() / 16.0) * 16));
        }
    }

    private static boolean summonedAlive(MinecraftServer server, UUID player, Boss boss) {
        return QuestWorldData.get(server).summonedBosses.containsKey(record(player, boss));
    }

    /**
     * Record key of the form "<uuid>/<boss id>", shared by keySerials and summonedBosses.
     */
    private static String record(UUID player, Boss boss) {
        return player + "/" + boss.id;
    }

    /** Forgets the keys given to this player and the bosses they summoned. */
    static void reset(ServerPlayer player) {
        // keySerials are kept, so a key issued after a reset still makes keys from before the
        // reset go cold.
        QuestProfile.get(player).remove(PROFILE_KEY);
        QuestWorldData data = QuestWorldData.get(player.server);
        for (Boss boss : Boss.values()) {
            data.summonedBosses.remove(record(player.getUUID(), boss));
        }
    }

    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        Boss boss = Boss.ofKey(stack);
        if (boss == null || !boss.isAltar(level.getBlockState(event.getPos()))) {
            return;
        }
        // A cold key is used up and the click is cancelled, so the altar never reacts. Creative
        // players keep the stack.
        if (isCold(level.getServer(), stack, boss)) {
            // A cold key fails on the altar and is used up.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            player.displayClientMessage(Component.translatable("message.sydaza.elder_key_cold"), true);
            return;
        }
        // Note who used the key, so the boss spawning at the altar can be attributed.
        pending = new Pending(player.getUUID(), boss, level.dimension(),
                event.getPos().north(2), level.getGameTime());
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Pending noted = pending;
        // Entities loaded from saved chunks are not new summons and leave the pending use in
        // place.
        if (noted == null || event.loadedFromDisk()
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        Boss boss = Boss.ofEntity(entity);
        if (boss == null) {
            // Not a protector; keep waiting
            return;
        }
        // The first protector to join clears the pending use, matched or not, so one key use is
        // credited with at most one boss.
        pending = null;
        // The boss type, dimension and tick must all match, and the boss must be within Manhattan
        // distance 3 of the expected spot.
        boolean done = boss == noted.boss && level.dimension() == noted.dimension
                && level.getGameTime() == noted.time
                && entity.blockPosition().distManhattan(noted.spawn) <= 3;
        if (done) {
            // While this record stands, the player gets no new key for this boss.
            QuestWorldData.get(level.getServer()).summonedBosses
                    .put(record(noted.player, boss), entity.getUUID());
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level) || Boss.ofEntity(dead) == null) {
            return;
        }
        // Clears every record that points at this boss, whichever player it was summoned for.
        forget(level.getServer(), dead.getUUID());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(event.getLevel() instanceof ServerLevel level) || Boss.ofEntity(entity) == null) {
            return;
        }
        // Only kills and discards count. Unloading with the chunk or changing dimension keeps the
        // record, so the player still gets no new key.
        if (entity.getRemovalReason() != null && entity.getRemovalReason().shouldDestroy()) {
            forget(level.getServer(), entity.getUUID());
        }
    }

    private static void forget(MinecraftServer server, UUID boss) {
        // Matches on the value, the boss UUID, because the record key holds the player rather than
        // the boss.
        QuestWorldData.get(server).summonedBosses.values().removeIf(boss::equals);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static field outlives a world within one JVM, so it is cleared to keep it from
        // matching a boss in the next world loaded.
        pending = null;
    }
}
