/*
 * Subscribes to game-bus events to drive shared boss behaviour. Each server level tick advances
 * the boss effects, and those effects are reset when a server starts and stops. Tagged entities
 * reloaded from disk are discarded, and tagged minions give no drops or experience. Entities
 * tagged sydaza_dormant_guard are frozen, kept from despawning and made invulnerable while the
 * difficulty is Peaceful. Breaking meteor ore may also release a meteor heart.
 */
package com.sydaza.sydaza.bosses;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Applique les mécaniques communes des boss : effets, gardiens en sommeil, figurants sans drop et cœur de météorite. */
@EventBusSubscriber(modid = "sydaza")
public final class BossEvents {
    private BossEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs after each server level has ticked, once per loaded dimension. Client levels are
        // ignored.
        if (event.getLevel() instanceof ServerLevel level) BossFx.tick(level);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Resetting on both start and stop keeps effect state from leaking between worlds in the
        // same process.
        BossFx.reset();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        BossFx.reset();
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only entities restored from a save are affected, so freshly spawned effect entities and
        // minions are untouched. Cancelling the join drops saved ones, so they never outlive the
        // fight that created them.
        if (!event.loadedFromDisk() || event.getLevel().isClientSide()) return;
        var entity = event.getEntity();
        if (entity.getTags().contains("sydaza_boss_fx") || entity.getTags().contains("sydaza_boss_minion")) {
            event.setCanceled(true);
        }
    }

    /**
     * True only server-side, on Peaceful, for entities tagged sydaza_dormant_guard. On any
     * other difficulty they act normally.
     */
    private static boolean dormantGuard(Entity entity) {
        return !entity.level().isClientSide()
                && entity.level().getDifficulty() == Difficulty.PEACEFUL
                && entity.getTags().contains("sydaza_dormant_guard");
    }

    @SubscribeEvent
    public static void onDespawnCheck(MobDespawnEvent event) {
        // DENY keeps the dormant guard loaded even when normal despawn rules would remove it.
        if (dormantGuard(event.getEntity())) event.setResult(MobDespawnEvent.Result.DENY);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        var entity = event.getEntity();
        // Cancelling the pre-tick stops AI, movement and physics for that tick. The target is
        // cleared first so the guard does not resume an old chase when the difficulty changes.
        if (dormantGuard(entity)) {
            if (entity instanceof Mob mob && mob.getTarget() != null) mob.setTarget(null);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        // Damage tagged as bypassing invulnerability, such as out-of-world damage, can still kill
        // a dormant guard, so it can always be removed.
        if (dormantGuard(event.getEntity()) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setInvulnerable(true);
        }
    }

    /** Supprime tous les drops des figurants. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().getTags().contains("sydaza_boss_minion")) event.setCanceled(true);
    }

    /** Supprime aussi l'expérience des figurants. */
    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        // Set to 0 rather than cancelled, so the event still completes but yields no orbs.
        if (event.getEntity().getTags().contains("sydaza_boss_minion")) event.setDroppedExperience(0);
    }

    /** Un minerai météorique cassé sans toucher de soie a une chance sur 50 de libérer un cœur de météorite. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var state = event.getState();
        // The ore is matched by registry key, not by block instance, so it only needs
        // MeteorCores.METEOR_ORE to name the block.
        if (!MeteorCores.METEOR_ORE.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) return;
        var player = event.getPlayer();
        // Creative mode and breaks that would not normally drop anything never roll for a heart.
        if (player.isCreative() || !player.hasCorrectToolForDrops(state)) return;
        var tool = player.getMainHandItem();
        // Silk Touch is looked up as a data-driven holder. If the lookup is empty, the check is
        // skipped and every eligible break still rolls.
        var silkTouch = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.SILK_TOUCH);
        if (silkTouch.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(silkTouch.get(), tool) > 0) return;
        // The break event is not cancelled, so the ore's normal drops happen as well. The heart is
        // an extra item popped at the same position.
        if (level.random.nextInt(50) == 0) {
            Block.popResource(level, event.getPos(), new ItemStack(BossItems.METEOR_HEART.get()));
            level.playSound(null, event.getPos(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.5f, 0.5f);
        }
    }
}
