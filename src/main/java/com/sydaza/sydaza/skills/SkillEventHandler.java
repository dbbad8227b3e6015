/*
 * Server-side game-bus listeners that turn a player's actions into miner skill effects, reading
 * each skill value through SkillManager.chain. A block break stamps the game time in LAST_MINED
 * and awards miner XP, and base-stone drops may gain an extra ore find. Each tick, LAST_MINED and
 * LAST_EXHAUSTION are used to cut part of the exhaustion gained within ENDURANCE_WINDOW ticks of
 * the last break. Darkness, blindness and mining fatigue are cancelled or re-added with a shorter
 * duration, and the reapplying flag keeps the re-added effect from being processed a second time.
 * Logins and respawns reapply the attribute perks, and logouts drop the player's map entries.
 */
package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.common.OreFamilies;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class SkillEventHandler {

    /** Fenêtre (~5 s) pendant laquelle un minage compte pour l'endurance. */
    private static final long ENDURANCE_WINDOW = 100;

    /**
     * Game time of each player's latest block break, keyed by UUID; entries are removed on logout
     * or by the tick handler once the window has passed.
     */
    private static final Map<UUID, Long> LAST_MINED = new HashMap<>();
    /**
     * Exhaustion level at the end of the previous tick, used as the baseline for the increase the
     * endurance skill cuts; it is only kept while the player is inside the mining window.
     */
    private static final Map<UUID, Float> LAST_EXHAUSTION = new HashMap<>();

    /**
     * Anti-réentrance : nos propres applications d'effets se ré-évaluent ici.
     */
    private static boolean reapplying;

    private SkillEventHandler() {}

    /**
     * Bon outil, ni créatif ni spectateur, et bloc non posé par un joueur.
     */
    private static boolean rewardable(ServerPlayer player, BlockState state, BlockPos pos) {
        // Shared by the break and drops handlers, so breaking a block that PlacedBlocks reports as
        // placed earns neither XP nor a bonus find.
        return !player.isCreative() && !player.isSpectator()
                && player.hasCorrectToolForDrops(state)
                && !PlacedBlocks.isPlaced(player.level(), pos);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // The time is stamped before any reward check, so every break by a server player, even one
        // with the wrong tool or in creative, opens the endurance window.
        LAST_MINED.put(player.getUUID(), player.level().getGameTime());

        // Ore families take precedence, and an unknown family name still gives 3; other blocks are
        // looked up by registry id, and unlisted ones give 0 and stop here.
        OreFamilies.Family family = OreFamilies.matching(event.getState());
        int xp = family != null
                ? SkillManager.minerXpForBlock(family)
                : SkillManager.minerXpForOtherBlock(event.getState());
        if (xp <= 0 || !rewardable(player, event.getState(), event.getPos())) {
            return;
        }
        // gainXp scales the amount by the job ring bonus, with a floor of 1, before handling
        // level-ups.
        SkillManager.gainXp(player, SkillCategory.MINER, xp);
    }

    /**
     * HIGH priority runs this before normal-priority listeners, so they already see the added item
     * in the drop list.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        // La trouvaille ne vaut que depuis la pierre de base.
        if (!event.getState().is(BlockTags.BASE_STONE_OVERWORLD)) {
            return;
        }
        // The chain value is a percentage: 5 becomes 0.05, and the find happens when nextDouble()
        // falls below it, about one break in twenty.
        double lucky = SkillManager.chain(player, "miner_lucky") / 100.0;
        if (lucky <= 0 || player.getRandom().nextDouble() >= lucky
                || !rewardable(player, event.getState(), event.getPos())) {
            return;
        }
        BlockPos pos = event.getPos();
        ItemStack find = oreFind(pos.getY(), player.getRandom());
        // The item spawns at the block's centre, offset 0.5 on each axis.
        event.getDrops().add(new ItemEntity(event.getLevel(),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, find));
    }

    /**
     * Tire la trouvaille selon l'altitude.
     */
    private static ItemStack oreFind(int y, RandomSource random) {
        // A single roll from 0 to 99 is compared against cumulative thresholds; at y 20, a roll of
        // 60 lies between 55 and 85 and gives raw iron.
        int roll = random.nextInt(100);
        // The altitude bands are checked from the top: 48 and above, then 0 to 47, then anything
        // below 0.
        if (y >= 48) {                       // charbon / cuivre
            return roll < 55 ? new ItemStack(Items.COAL)
                    : roll < 90 ? new ItemStack(Items.RAW_COPPER)
                    : new ItemStack(Items.IRON_NUGGET, 2);
        }
        if (y >= 0) {                        // charbon / cuivre / fer
            return roll < 30 ? new ItemStack(Items.COAL)
                    : roll < 55 ? new ItemStack(Items.RAW_COPPER)
                    : roll < 85 ? new ItemStack(Items.RAW_IRON)
                    : new ItemStack(Items.IRON_NUGGET, 3);
        }
        // Below y 0 the odds are 35% raw iron, 20% raw copper, 20% for three gold nuggets and 25%
        // raw gold.
        return roll < 35 ? new ItemStack(Items.RAW_IRON)   // fer / or / cuivre
                : roll < 55 ? new ItemStack(Items.RAW_COPPER)
                : roll < 75 ? new ItemStack(Items.GOLD_NUGGET, 3)
                : new ItemStack(Items.RAW_GOLD);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.getUUID();
        Long last = LAST_MINED.get(id);
        FoodData food = player.getFoodData();
        float exhaustion = food.getExhaustionLevel();

        // Hors fenêtre : on oublie le joueur (évite de garder des entrées
        // inutiles dans les maps).
        if (last == null || player.level().getGameTime() - last > ENDURANCE_WINDOW) {
            // Clearing the baseline means that the first tick of a new window only records the
            // exhaustion and reduces nothing.
            LAST_EXHAUSTION.remove(id);
            if (last != null) {
                LAST_MINED.remove(id);
            }
            return;
        }

        double endurance = SkillManager.chain(player, "miner_speed") / 100.0;
        Float previous = LAST_EXHAUSTION.get(id);
        // On ne réduit que l'EXCÉDENT d'épuisement de cette mise à jour.
        if (endurance > 0 && previous != null && exhaustion > previous) {
            exhaustion -= (float) ((exhaustion - previous) * endurance);
            food.setExhaustion(exhaustion);
        }
        // The possibly reduced value becomes the next baseline, so each tick only its own increase
        // is cut.
        LAST_EXHAUSTION.put(id, exhaustion);
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // reduce sets reapplying while it adds the replacement effect, so that effect passes
        // through unchanged instead of being shortened again.
        if (reapplying || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        if (instance.is(MobEffects.DARKNESS)) {
            // Dès le premier rang de « miner_dive », l'obscurité ne s'applique plus.
            if (SkillManager.chain(player, "miner_dive") > 0) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
        } else if (instance.is(MobEffects.BLINDNESS)) {
            double owl = SkillManager.chain(player, "miner_dive") / 100.0;
            // Blindness is only shortened below y 0, by the miner_dive percentage, and it keeps
            // its amplifier.
            if (owl > 0 && player.getY() < 0) {
                reduce(event, player, instance, owl, instance.getAmplifier());
            }
        } else if (instance.is(MobEffects.DIG_SLOWDOWN)) {
            double endurance = SkillManager.chain(player, "miner_speed") / 100.0;
            if (endurance > 0) {
                // From 50% endurance upward, the amplifier also drops one level but never below 0;
                // for example, amplifier 2 becomes 1.
                int amplifier = endurance >= 0.5 ? Math.max(0, instance.getAmplifier() - 1)
                        : instance.getAmplifier();
                reduce(event, player, instance, endurance, amplifier);
            }
        }
    }

    /**
     * Remplace l'effet au vol : durée réduite de la fraction donnée, avec
     * l'amplificateur fourni. Les effets infinis restent intacts.
     */
    private static void reduce(MobEffectEvent.Applicable event, ServerPlayer player,
                               MobEffectInstance instance, double amount, int amplifier) {
        // Infinite effects return before the veto, so the original effect applies unchanged.
        if (instance.isInfiniteDuration()) {
            return;
        }
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        // Example: 600 ticks with an amount of 0.25 gives 450; the floor of 1 keeps a full
        // reduction from producing a zero-length effect.
        int duration = Math.max(1, (int) Math.round(instance.getDuration() * (1.0 - amount)));
        // The flag is a single static state, cleared in finally so that an exception from
        // addEffect cannot leave later effects skipped.
        reapplying = true;
        try {
            // The replacement keeps the effect type, the ambient, visibility and icon flags, and
            // the original source.
            player.addEffect(new MobEffectInstance(instance.getEffect(), duration,
                    amplifier, instance.isAmbient(), instance.isVisible(), instance.showIcon()),
                    event.getEffectSource());
        } finally {
            reapplying = false;
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillManager.applyPerks(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillManager.applyPerks(player);
            // Hors retour de l'End : vie pleine, PV max des talents compris.
            if (!event.isEndConquered()) {
                // This runs after applyPerks, so getMaxHealth already includes the fight_heart
                // bonus.
                player.setHealth(player.getMaxHealth());
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps are cleared here, because onPlayerTick only prunes entries for players who are
        // still ticking.
        LAST_MINED.remove(event.getEntity().getUUID());
        LAST_EXHAUSTION.remove(event.getEntity().getUUID());
    }
}
