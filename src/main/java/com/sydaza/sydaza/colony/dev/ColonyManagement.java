package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.quests.QuestNpcs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * DEV ZONE — réaffectation du métier d'un résident, par le fondateur de la
 * colonie ou un joueur de confiance.
 */
public final class ColonyManagement {
	/**
	 * This is the only action handle accepts.
	 */
	public static final int ASSIGN = 1;

	private ColonyManagement() {}

	/** Autorité de décider de la vie de la colonie DEV : fondateur ou
	 * réputation d'au moins 60. */
	public static boolean canManage(ServerPlayer player, ColonySavedData.Colony colony) {
		// A colony with no founder falls through to the reputation check.
		if (player.getUUID().equals(colony.dev.founder)) {
			return true;
		}
		return MycilianReputation.get(player, colony.faction) >= 60;
	}

	public static void handle(ServerPlayer player, int action, int entityId, int roleOrdinal) {
		// The ordinal is range-checked before values()[roleOrdinal] is read.
		if (action != ASSIGN || player.isSpectator()
				|| roleOrdinal < 0 || roleOrdinal >= ColonistRole.values().length) {
			return;
		}
		ServerLevel level = player.serverLevel();
		Entity entity = level.getEntity(entityId);
		// Only ordinary living residents qualify. Others are ignored without any message.
		if (!(entity instanceof MycilianEntity resident) || !resident.isAlive()
				|| resident.isWild() || ArcherTowers.isTowerArcher(resident)
				|| ColonyRaid.isReinforcement(resident)
				|| SocialHooks.notResident(resident)
				|| QuestNpcs.isQuestNpc(resident)) {
			return;
		}
		// Le joueur doit être à moins de 64 blocs du résident.
		if (player.distanceToSqr(resident) > 64.0 * 64.0) return;
		ColonySavedData data = ColonySavedData.get(level);
		ColonySavedData.Colony colony = ColonyMorale.colonyOf(level, resident);
		// Outside a colony there is no message and no snapshot.
		if (colony == null) return;

		ColonistRole to = ColonistRole.values()[roleOrdinal];
		Component refusal = check(level, player, colony, resident, to);
		if (refusal != null) {
			player.displayClientMessage(refusal, true);
		} else {
			reassign(level, colony, resident, to);
			data.setDirty();
			player.displayClientMessage(Component.translatable("message.sydaza.manage_done",
					ModEntities.colonist(colony.faction, to).getDescription()), true);
		}
		// Renvoie au joueur l'état à jour des deux écrans, refus compris.
		PacketDistributor.sendToPlayer(player, DevNetwork.snapshot(level, colony, player));
		PacketDistributor.sendToPlayer(player, ColonyHeart.snapshot(level, colony, player));
	}

	/** Raison du refus en clair, ou null si la réaffectation est possible. */
	@Nullable
	private static Component check(ServerLevel level, ServerPlayer player,
			ColonySavedData.Colony colony, MycilianEntity resident, ColonistRole to) {
		if (!canManage(player, colony)) return Component.translatable("message.sydaza.manage_denied");
		ColonistRole from = resident.getRole();
		// The elder can neither be reassigned nor become the target role.
		if (from == ColonistRole.ELDER || to == ColonistRole.ELDER) {
			return Component.translatable("message.sydaza.manage_elder");
		}
		if (from == to) return Component.translatable("message.sydaza.manage_same");
		// The target comes from colony.built. A value of 0 or less means the role is not unlocked.
		int target = ColonyBuilder.target(to, colony.built);
		if (target <= 0) return Component.translatable("message.sydaza.manage_locked");
		// Since from != to, the resident is not counted among the holders of the new role.
		if (ColonyBuilder.count(level, colony, to) >= target) {
			return Component.translatable("message.sydaza.manage_full");
		}
		if (resident.isTrading() || resident.getTarget() != null) {
			return Component.translatable("message.sydaza.manage_busy");
		}
		return null;
	}

	/** Remplace le résident par une nouvelle entité du métier voulu, à la
	 * même place, avec son nom, sa part de vie et un lit. */
	private static void reassign(ServerLevel level, ColonySavedData.Colony colony,
			MycilianEntity old, ColonistRole to) {
		var type = ModEntities.colonist(colony.faction, to);
		MycilianEntity mob = (MycilianEntity) type.create(level);
		if (mob == null) return;
		Vec3 at = old.position();
		mob.moveTo(at.x, at.y, at.z, old.getYRot(), old.getXRot());
		mob.finalizeSpawn(level, level.getCurrentDifficultyAt(old.blockPosition()),
				MobSpawnType.EVENT, null);
		mob.setHome(colony.center);
		// Lit du métier s'il existe ; sinon l'ancien lit, qui devient celui du métier.
		BlockPos bed = colony.beds.get(to);
		// The role's recorded bed takes precedence. Otherwise the old bed becomes the role's bed.
		// With neither, the bed is null.
		if (bed == null) {
			bed = old.getBedPos();
			if (bed != null) colony.beds.put(to, bed);
		}
		mob.setMarks(bed, colony.silo, to == ColonistRole.SMITH ? colony.forge : null);
		if (old.hasCustomName()) mob.setCustomName(old.getCustomName());
		// Même proportion de vie, au moins 1.
		mob.setHealth(Math.max(1f, mob.getMaxHealth() * old.getHealth() / old.getMaxHealth()));
		mob.setPersistenceRequired();
		// Le nouveau poste commence aujourd'hui.
		mob.startNewPost(Quests.today(level));
		// The old entity is discarded just before the new one is added.
		old.discard();
		level.addFreshEntity(mob);
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + 1, mob.getZ(), 12, 0.4, 0.6, 0.4, 0);
		level.playSound(null, mob.blockPosition(), SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.NEUTRAL, 0.8f, 1f);
	}
}
