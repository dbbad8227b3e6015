package com.sydaza.sydaza.common;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.entity.LavaBobberEntity;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.skills.FarmerEventHandler;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A rod for fishing in lava: casting it places a lava bobber
 * (a {@link LavaBobberEntity}) on the lava surface the player looks at.
 *
 * Bite timing is driven entirely server-side by the level tick: a bite,
 * a splash of particles, then a short window to reel in before the
 * catch escapes. Reeling in is the player's own right-click on the cast.
 */
@EventBusSubscriber(modid = "sydaza")
public class LavaRodItem extends Item {

    /** How far ahead of the player's eyes a cast looks for lava. */
    private static final double REACH = 10.0;

    /** Max distance from the player a cast bobber is allowed to sit. */
    private static final double MAX_DISTANCE = 14.0;

    /** Ticks a bite lasts before the catch escapes. */
    private static final int BITE_WINDOW = 25;

    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/lava_fishing"));

    /** A live cast on a lava block, tracking its bite timer and bobber entity. */
    private static final class Cast {
        final BlockPos pos;
        final LavaBobberEntity bobber;
        /**
         * Holds two meanings. While waiting it is the tick the bite starts; while biting it is the
         * tick the bite window closes.
         */
        long biteAt; // game time
        boolean biting;

        Cast(BlockPos pos, long biteAt, LavaBobberEntity bobber) {
            this.pos = pos;
            this.biteAt = biteAt;
            this.bobber = bobber;
        }

        void remove() {
            // The bobber may be null if entity creation failed, so a cast can exist without one.
            if (bobber != null) {
                bobber.discard();
            }
        }
    }

    /** Keyed by player UUID — one cast at a time per player. */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    public LavaRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Casts live only on the server. The client just reports success so the hand swings.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        long now = level.getGameTime();
        // An existing cast means this use ends it instead of casting again.
        Cast existing = CASTS.get(player.getUUID());
        if (existing != null) {
            // Right-click again to reel in — the only way a bite is ever caught.
            CASTS.remove(player.getUUID());
            // The cast is dropped from the map and its bobber discarded before reeling, so the
            // next tick never sees it.
            existing.remove();
            if (existing.biting) {
                reelIn(serverLevel, serverPlayer, stack, hand, existing.pos);
            } else {
                level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        // Cast — find the lava surface the player is looking at.
        BlockPos target = findLava(serverLevel, player);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.sydaza.lava_no_target"), true);
            // No lava in reach: nothing is stored, so the next use tries to cast again.
            return InteractionResultHolder.pass(stack);
        }
        LavaBobberEntity bobber = ModEntities.LAVA_BOBBER.get().create(serverLevel);
        if (bobber != null) {
            // Centred on the block horizontally, with y raised by the fluid's surface height so
            // the bobber rests on the lava rather than at the block's base.
            bobber.place(target.getX() + 0.5, target.getY() + level.getFluidState(target).getHeight(level, target), target.getZ() + 0.5);
            serverLevel.addFreshEntity(bobber);
        }
        // The first bite comes 60 to 199 ticks after the cast, since nextInt(140) returns 0..139.
        CASTS.put(player.getUUID(), new Cast(target, now + 60 + level.random.nextInt(140), bobber));
        level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_THROW,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    /* ---------- Raycast ---------- */

    private static BlockPos findLava(ServerLevel level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(REACH));
        // SOURCE_ONLY lets the ray stop on lava source blocks and pass through flowing lava.
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, player));
        // MISS means nothing was hit within REACH.
        if (hit.getType() == HitResult.Type.MISS) {
            return null;
        }
        BlockPos pos = hit.getBlockPos();
        // The ray may stop on a solid block or another fluid's source. Only lava counts as a
        // target.
        return level.getFluidState(pos).is(FluidTags.LAVA) ? pos : null;
    }

    /*
     * ---------- Catch ----------
     *
     * Reels a bite in using the FISHING loot context (origin, tool,
     * this_entity), plus the Fisher-chain perks (double catch, rare
     * catch, night/underground XP, bonus XP, snack) and Fisher job XP.
     */

    private static void reelIn(ServerLevel level, ServerPlayer player, ItemStack rod, InteractionHand hand, BlockPos pos) {
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, rod)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .create(LootContextParamSets.FISHING);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(LOOT);
        // Copied into a mutable list because perks append to it below.
        List<ItemStack> catches = new ArrayList<>(table.getRandomItems(params));

        // Fisher chain add-ons:
        double doubled = SkillManager.chain(player, "fish_lava");
        // The chain value is a percent chance: 25 means a 25% chance. A value of 0 skips the roll.
        if (doubled > 0.0 && level.random.nextDouble() * 100.0 < doubled) {
            // Iterates a snapshot, so each original catch is copied once and the list is not
            // changed while being walked.
            for (ItemStack existing : new ArrayList<>(catches)) {
                catches.add(existing.copy());
            }
        }
        double rare = SkillManager.chain(player, "fish_treasure");
        if (rare > 0.0 && level.random.nextDouble() * 100.0 < rare) {
            // Added after doubling, so the rare catch is never doubled.
            catches.add(FarmerEventHandler.rareCatch(level.random, true));
        }
        for (ItemStack caught : catches) {
            // Whatever does not fit the inventory is dropped at the player.
            player.addItem(caught);
            if (!caught.isEmpty()) {
                player.drop(caught, false);
            }
        }

        // Base 10 XP. At night or under cover it is scaled by 1 + chain/100, so a chain of 50
        // gives 15.
        double xp = 10.0;
        if (level.isNight() || !level.canSeeSky(pos.above())) {
            xp *= 1.0 + SkillManager.chain(player, "fish_night") / 100.0;
        }
        SkillManager.gainXp(player, SkillCategory.FISHER, (int) Math.round(xp));
        ModAdvancements.grant(player, "peche_en_lave");

        level.addFreshEntity(new ExperienceOrb(level, player.getX(), player.getY() + 0.5, player.getZ(),
                1 + level.random.nextInt(3)));
        // Truncated to whole experience points; fractions are lost.
        int orbs = (int) SkillManager.chain(player, "fish_xp");
        if (orbs > 0) {
            player.giveExperiencePoints(orbs);
        }
        int snack = (int) SkillManager.chain(player, "fish_snack");
        if (snack > 0) {
            // Restores food points only, with no saturation.
            player.getFoodData().eat(snack, 0.0f);
        }
        // Durability is spent only on a caught bite; retrieving without a bite costs nothing.
        rod.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_SPLASH,
                SoundSource.PLAYERS, 0.8f, 0.8f);
        level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                8, 0.3, 0.2, 0.3, 0.1);
    }

    /* ---------- Bite loop ---------- */

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Fires for every level each tick. An empty map exits at once.
        if (!(event.getLevel() instanceof ServerLevel level) || CASTS.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        // An explicit iterator is needed so entries can be removed during the loop.
        Iterator<Map.Entry<UUID, Cast>> it = CASTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Cast> entry = it.next();
            Cast cast = entry.getValue();
            Player player = level.getPlayerByUUID(entry.getKey());
            if (player == null) {
                // Player is not in this level — only drop the cast once
                // they have left the server entirely.
                if (level.getServer().getPlayerList().getPlayer(entry.getKey()) == null) {
                    cast.remove();
                    it.remove();
                }
                continue;
            }
            // Either hand counts, matching use() being allowed from either hand.
            boolean holdingRod = player.getMainHandItem().getItem() instanceof LavaRodItem
                    || player.getOffhandItem().getItem() instanceof LavaRodItem;
            // The comparison uses squared distances to skip a square root: 14 * 14 = 196.
            if (!holdingRod || !player.isAlive()
                    || player.distanceToSqr(Vec3.atCenterOf(cast.pos)) > MAX_DISTANCE * MAX_DISTANCE
                    || !level.getFluidState(cast.pos).is(FluidTags.LAVA)) {
                // Rod put away, player too far or the lava is gone — cut the cast.
                cast.remove();
                it.remove();
                continue;
            }
            double x = cast.pos.getX() + 0.5;
            double y = cast.pos.getY() + 1.0;
            double z = cast.pos.getZ() + 0.5;
            if (!cast.biting) {
                // Idle flames on the lava surface while waiting.
                if (now % 6 == 0) {
                    level.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 1, 0.1, 0.0, 0.1, 0.01);
                }
                // The moment the bite starts, biteAt is reused as the end of the bite window.
                if (now >= cast.biteAt) {
                    cast.biting = true;
                    // Fisher chain "fish_bite" extends the bite window.
                    cast.biteAt = now + BITE_WINDOW
                            + (player instanceof ServerPlayer sp
                            ? (int) SkillManager.chain(sp, "fish_bite") : 0);
                    // A non-ServerPlayer gets no fish_bite extension, so its window is exactly
                    // BITE_WINDOW.
                    level.playSound(null, cast.pos, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 1.0f, 1.0f);
                    level.sendParticles(ParticleTypes.FLAME, x, y, z, 12, 0.2, 0.1, 0.2, 0.05);
                    if (cast.bobber != null) {
                        cast.bobber.setDipping(true);
                    }
                }
            } else if (now >= cast.biteAt) {
                // Missed the bite window — the catch got away, wait for the next bite.
                cast.biting = false;
                // The next bite comes 60 to 199 ticks later, the same range as a fresh cast.
                cast.biteAt = now + 60 + level.random.nextInt(140);
                if (cast.bobber != null) {
                    cast.bobber.setDipping(false);
                }
            }
        }
    }

    /** Safety net on server shutdown so no bobber lingers. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // CASTS is static and outlives a single server run, so bobbers are discarded and entries
        // cleared here.
        for (Cast cast : CASTS.values()) {
            cast.remove();
        }
        CASTS.clear();
    }
}
