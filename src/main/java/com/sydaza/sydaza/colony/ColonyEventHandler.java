package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.CalendarHooks;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Évènements village et régénération des résidents.
 *
 * <ul>
 *   <li>Frapper un Mycilien → perte de réputation ({@code reputationLossPerHit}) auprès de sa faction.</li>
 *   <li>Tuer un Mycilien → mémorise son rôle ; sera régénéré après un délai.</li>
 *   <li>Frapper un Mycélien → colère partagée : tout Mycélien du même village
 *       dans un rayon de 48 blocs devient hostile au joueur.</li>
 *   <li>Côté serveur, toutes les 200 ticks, on régénère les résidents morts,
 *       on nourrit les blessés, on fait croître la colonie et on envisage une attaque.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyEventHandler {

    /** Marqueur posé sur les mobs hostiles qui font partie d'un raid de Mycilia. */
    public static final String RAIDER_TAG = "mycilian_raider";

    /**
     * Rayon (en blocs) dans lequel un joueur doit se trouver pour qu'une attaque
     * de la colonie soit envisagée.
     */
    private static final double PLAYER_NEAR = 40.0;

    private ColonyEventHandler() {
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof MycilianEntity victim)) return;
        // Wild Mycilians belong to no village, so hitting them costs no reputation and angers no
        // one.
        if (victim.isWild()) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        MycilianReputation.add(player, victim.getFaction(),
                -SydazaConfig.INSTANCE.reputationLossPerHit.get());

        // Spectators still lose reputation but never set off shared anger.
        if (victim.level() instanceof ServerLevel serverLevel && !player.isSpectator()) {
            // Anger lasts until this absolute game tick; e.g. time 10000 plus 600 configured ticks
            // gives 10600.
            long until = serverLevel.getGameTime() + SydazaConfig.INSTANCE.colonyAngerTicks.get();
            BlockPos victimHome = victim.getHome() != null ? victim.getHome() : victim.blockPosition();
            ColonySavedData data = ColonySavedData.get(serverLevel);
            // Residents are first gathered in a 48×24×48 box around the victim. They are kept only
            // if their home lies within 48 blocks (2304 squared) of the nearest same-faction
            // colony centre, or of the victim's home when no colony is that close.
            ColonySavedData.Colony colony = data.nearest(serverLevel, victimHome, 48, victim.getFaction());
            List<MycilianEntity> nearby = serverLevel.getEntitiesOfClass(
                    MycilianEntity.class, victim.getBoundingBox().inflate(48, 24, 48),
                    e -> !e.isWild() && e.getFaction() == victim.getFaction());
            for (MycilianEntity resident : nearby) {
                BlockPos home = resident.getHome() != null ? resident.getHome() : resident.blockPosition();
                if (colony == null ? home.distSqr(victimHome) <= 48 * 48 : home.distSqr(colony.center) <= 48 * 48) {
                    resident.angerAt(player, until);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel serverLevel)) return;

        Entity killerEntity = event.getSource().getEntity();
        ServerPlayer killer = killerEntity instanceof ServerPlayer sp ? sp : null;

        // Boss kills return early, so they never reach the raider, Igneen or monster bookkeeping
        // below.
        if (victim instanceof ForgeLordEntity) {
            CalendarHooks.bossDefeated(serverLevel, victim, event.getSource().getEntity(),
                    com.sydaza.sydaza.colony.Faction.IGNEEN);
            for (ServerPlayer p : serverLevel.players()) {
                // Every player strictly closer than 48 blocks shares the credit, whether or not
                // they landed a blow.
                if (p.distanceToSqr(victim) < 48 * 48) {
                    ModAdvancements.grant(p, "seigneur_dechu");
                    Quests.creditBoss(p, Quests.Type.LORD, "elder.sydaza.lord_slain");
                    com.sydaza.sydaza.skills.SkillManager.gainXp(p, com.sydaza.sydaza.skills.SkillCategory.FIGHTER, 300);
                }
            }
            // Drop the Forge Lord trophy statue.
            victim.spawnAtLocation(new ItemStack(ModDecor.LORD_STATUE.get()));
            return;
        }
        if (victim instanceof SporeQueenEntity) {
            CalendarHooks.bossDefeated(serverLevel, victim, event.getSource().getEntity(),
                    com.sydaza.sydaza.colony.Faction.MYCILIAN);
            for (ServerPlayer p : serverLevel.players()) {
                if (p.distanceToSqr(victim) < 48 * 48) {
                    ModAdvancements.grant(p, "reine_dechue");
                    Quests.creditBoss(p, Quests.Type.QUEEN, "elder.sydaza.queen_slain");
                    com.sydaza.sydaza.skills.SkillManager.gainXp(p, com.sydaza.sydaza.skills.SkillCategory.FIGHTER, 300);
                }
            }
            // Drop the Spore Queen trophy statue.
            victim.spawnAtLocation(new ItemStack(ModDecor.QUEEN_STATUE.get()));
            return;
        }
        if (victim instanceof MycilianEntity mycilian) {
            // A raider dying bumps the growth of the nearest colony.
            if (victim.getTags().contains(RAIDER_TAG)) {
                ColonyGrowth.addNear(serverLevel, victim.blockPosition(), ColonyGrowth.RAIDER_REWARD);
                ColonyRaid.onRaiderKilled(victim, killer);
            }
            // Drill reinforcements and tower archers are not real residents and do
            // not count toward a village — losing one costs nothing.
            if (ColonyRaid.isReinforcement(victim)
                    || com.sydaza.sydaza.colony.dev.ArcherTowers.isTowerArcher(victim)) {
                return;
            }
            // Killing a wild Mycilian raises standing with the opposing faction instead of costing
            // any.
            if (mycilian.isWild()) {
                if (killer != null) {
                    MycilianReputation.seesaw(killer, mycilian.getFaction().enemy(), 2);
                    Quests.addKill(killer, Quests.Type.KILL_ENEMY, mycilian.getFaction());
                    Quests.addKill(killer, Quests.Type.KILL_ANY, null);
                }
                return;
            }
            if (killer != null) {
                MycilianReputation.add(killer, mycilian.getFaction(),
                        -SydazaConfig.INSTANCE.reputationLossPerKill.get());
            }
            // Non-residents get no replacement.
            if (com.sydaza.sydaza.colony.social.SocialHooks.notResident(victim)) return;
            BlockPos home = mycilian.getHome();
            if (home == null) home = mycilian.blockPosition();
            ColonySavedData data = ColonySavedData.get(serverLevel);
            // A replacement is queued only when a same-faction colony lies within 24 blocks of the
            // resident's home; otherwise the resident is simply lost. Pending entries live in
            // saved data, so setDirty is needed for them to persist.
            ColonySavedData.Colony colony = data.nearest(serverLevel, home, 24, mycilian.getFaction());
            if (colony != null) {
                colony.pending.add(new ColonySavedData.Pending(
                        mycilian.getRole(),
                        serverLevel.getGameTime() + SydazaConfig.INSTANCE.colonyRespawnDelayTicks.get()));
                ColonyRaid.onResidentDied(data, colony);
                data.setDirty();
            }
            return;
        }
        // A non-resident mob belonging to a Mycilia raid counts too.
        if (victim instanceof net.minecraft.world.entity.Mob && victim.getTags().contains(RAIDER_TAG)) {
            ColonyGrowth.addNear(serverLevel, victim.blockPosition(), ColonyGrowth.RAIDER_REWARD);
            ColonyRaid.onRaiderKilled(victim, killer);
        }
        // Killing an Igneen shifts reputation toward the Mycilia and counts as an enemy kill.
        if (killer != null && victim instanceof com.sydaza.sydaza.entity.IgneenEntity) {
            ModAdvancements.grant(killer, "chasseur_de_magma");
            com.sydaza.sydaza.colony.MycilianReputation.seesaw(killer,
                    com.sydaza.sydaza.colony.Faction.MYCILIAN, 2);
            Quests.addKill(killer, Quests.Type.KILL_ENEMY,
                    com.sydaza.sydaza.colony.Faction.IGNEEN);
        }
        // Killer-side bookkeeping for any monster: a raider counts toward the defender
        // advancement, and a monster slain below y = 0 counts as a quest kill.
        if (killer != null && victim instanceof Monster) {
            if (victim.getTags().contains(RAIDER_TAG)) {
                ModAdvancements.grant(killer, "defenseur_du_village");
            }
            // The depth test uses the killer's position, not the victim's.
            if (killer.getY() < 0) {
                Quests.addKill(killer, Quests.Type.KILL_ANY, null);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        // This runs every 200 game ticks, which is ten seconds at the normal 20 ticks per second.
        if (serverLevel.getGameTime() % 200L != 0) return;

        ColonySavedData data = ColonySavedData.get(serverLevel);
        for (ColonySavedData.Colony colony : data.all(serverLevel)) {
            // Colonies whose centre is not loaded are skipped entirely, pending respawns included,
            // until the area loads again.
            if (!serverLevel.isLoaded(colony.center)) continue;
            respawnResidents(serverLevel, data, colony);
            feedWounded(serverLevel, colony);
            // Make sure the colony heart is in place.
            ColonyHeart.ensurePlaced(serverLevel, data, colony);
            NomadSpawner.tick(serverLevel, colony);
            // A thriving colony slowly grows new districts.
            ColonyGrowth.tick(serverLevel, data, colony);
            ColonyRaid.drillGuards(serverLevel, colony);
            if (SydazaConfig.INSTANCE.colonyAttacksEnabled.get()) {
                maybeAttack(serverLevel, data, colony);
            }
        }
    }

    /**
     * Wounded residents eat the least nourishing safe food from the colony chest.
     */
    private static void feedWounded(ServerLevel level, ColonySavedData.Colony colony) {
        if (colony.chest.isEmpty()) return;
        // Below 60% of maximum health counts as wounded, e.g. under 12 of 20.
        List<MycilianEntity> wounded = level.getEntitiesOfClass(MycilianEntity.class,
                new net.minecraft.world.phys.AABB(colony.center).inflate(40, 20, 40),
                m -> m.isAlive() && !m.isWild() && m.getFaction() == colony.faction
                        && m.getHealth() < m.getMaxHealth() * 0.6f);
        for (MycilianEntity resident : wounded) {
            int slot = -1;
            int bestNutrition = Integer.MAX_VALUE;
            // Ties keep the first slot found, since only a strictly lower nutrition replaces the
            // choice.
            for (int i = 0; i < colony.chest.getContainerSize(); i++) {
                ItemStack candidate = colony.chest.getItem(i);
                net.minecraft.world.food.FoodProperties props =
                        candidate.get(net.minecraft.core.component.DataComponents.FOOD);
                if (props == null || !isSafeFood(candidate, props)) continue;
                // Prefer the least valuable safe food — keep the steak.
                if (props.nutrition() < bestNutrition) {
                    bestNutrition = props.nutrition();
                    slot = i;
                }
            }
            if (slot < 0) return; // no (more) safe food: stop for this pass
            ItemStack food = colony.chest.getItem(slot);
            // This heals 2 plus the food's nutrition, e.g. 3 health for nutrition 1. Each wounded
            // resident eats at most one item per pass.
            resident.heal(2.0f + bestNutrition);
            food.shrink(1);
            // setChanged records the removal so the shrunk stack is saved.
            colony.chest.setChanged();
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    resident.getX(), resident.getY() + 1.0, resident.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
        }
    }

    /** Whether a wounded resident may eat this food from the colony chest. */
    private static boolean isSafeFood(ItemStack stack, net.minecraft.world.food.FoodProperties props) {
        if (props.nutrition() <= 0) return false;               // nothing to eat
        if (!props.effects().isEmpty()) return false;           // food with effects
        // Any rarity above common keeps special food out of the residents' reach.
        if (stack.getRarity() != net.minecraft.world.item.Rarity.COMMON) return false;
        if (stack.has(net.minecraft.core.component.DataComponents.SUSPICIOUS_STEW_EFFECTS)) return false;
        if (stack.is(net.minecraft.world.item.Items.CHORUS_FRUIT)) return false; // random teleport
        if (stack.is(net.minecraft.world.item.Items.ROTTEN_FLESH)) return false;
        if (stack.is(net.minecraft.world.item.Items.SPIDER_EYE)) return false;
        if (stack.is(net.minecraft.world.item.Items.POISONOUS_POTATO)) return false;
        if (stack.is(net.minecraft.world.item.Items.PUFFERFISH)) return false;
        if (stack.is(net.minecraft.world.item.Items.GOLDEN_APPLE)) return false;
        if (stack.is(net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE)) return false;
        return true;
    }

    private static void respawnResidents(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        Iterator<ColonySavedData.Pending> iter = colony.pending.iterator();
        boolean changed = false;
        while (iter.hasNext()) {
            ColonySavedData.Pending p = iter.next();
            // Entries not yet due stay queued, and iterator.remove lets due ones leave the list
            // during the walk. Data is marked dirty only when something was removed.
            if (p.atTick > level.getGameTime()) continue;
            iter.remove();
            changed = true;
            spawnReplacement(level, colony, p.role);
        }
        if (changed) data.setDirty();
    }

    public static void spawnReplacement(ServerLevel level, ColonySavedData.Colony colony, ColonistRole role) {
        MycilianEntity mob = ModEntities.colonist(colony.faction, role).create(level);
        // Nothing is spawned if creation fails.
        if (mob == null) return;
        // Without a bed for the role, the replacement appears at the colony centre. Its home is
        // always the centre.
        BlockPos spawnPos = colony.beds.getOrDefault(role, colony.center);
        mob.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(),
                spawnPos.getZ() + 0.5, level.random.nextFloat() * 360f, 0.0f);
        mob.setHome(colony.center);
        mob.setMarks(colony.beds.get(role), colony.silo, colony.forge);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
        // Persistence keeps replacements from despawning when players leave.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }

    /**
     * Déclenchement périodique : cooldown écoulé, un joueur proche qui ne se trouve pas
     * trop au-dessus de la colonie, et une chance sur deux.
     */
    private static void maybeAttack(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        // nextAttackTick acts as the cooldown and is not updated here.
        if (level.getGameTime() < colony.nextAttackTick) return;

        Player nearest = level.getNearestPlayer(colony.center.getX(), colony.center.getY(), colony.center.getZ(),
                PLAYER_NEAR, false);
        if (nearest == null) return;
        // A player at or above 20 blocks over the centre, and never lower than y = 0, prevents the
        // attack. For example, centre y = -10 gives 10, and centre y = -40 gives 0.
        int bedrockY = Math.max(0, colony.center.getY() + 20);
        boolean surfaceRaid = nearest.getY() >= bedrockY;
        // The 50% roll repeats on every 200-tick pass until it succeeds.
        if (surfaceRaid || level.random.nextFloat() >= 0.5f) return;

        launchAttack(level, data, colony);
    }

    /** Démarre un raid sur la colonie. */
    public static int launchAttack(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        return ColonyRaid.start(level, data, colony);
    }
}
