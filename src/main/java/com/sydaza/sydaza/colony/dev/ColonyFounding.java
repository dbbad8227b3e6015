package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonyHeartBlock;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/*
 * DEV ZONE — fondation d'une colonie par le joueur : percée du dôme,
 * arrivées des colons, dissolution.
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyFounding {
	/**
	 * Every colony founded by a player is stored with this variant.
	 */
	public static final String VARIANT = "fondee";

	// Aucune colonie à moins de 96 blocs, aucune base à moins de 64, et
	// assez profond (y ≤ 40, sans vue sur le ciel).
	private static final double COLONY_SPACING = 96.0;
	private static final double BASE_SPACING = 64.0;
	private static final int MAX_FOUNDING_Y = 40;
	private static final int BED_RADIUS = 18;
	private static final int FOOD_NEEDED = 4;

	/** Ordre fixe des arrivées d'une colonie fondée : l'aîné, un garde, un
	 * fermier, puis le reste. */
	private static final ColonistRole[] ARRIVALS = {
			ColonistRole.ELDER, ColonistRole.GUARD, ColonistRole.FARMER, ColonistRole.GUARD,
			ColonistRole.MERCHANT, ColonistRole.COOK, ColonistRole.BREEDER, ColonistRole.FISHER,
			ColonistRole.SMITH, ColonistRole.MINER, ColonistRole.BUILDER, ColonistRole.SCOUT,
			ColonistRole.MAGE, ColonistRole.APOTHECARY, ColonistRole.BARD, ColonistRole.ARCHIVIST,
	};

	/**
	 * Game time of each player's first dissolve click. The key is the player alone. It is cleared
	 * when the server stops, so a time from an earlier run never confirms a dissolution.
	 */
	private static final Map<UUID, Long> DISSOLVE_ASKED = new HashMap<>();

	private ColonyFounding() {}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		DISSOLVE_ASKED.clear();
	}

	/** Pose du Cœur par un joueur : fonde la colonie si le lieu et la
	 * réputation le permettent, sinon retire le bloc et le rend. */
	public static void onHeartPlaced(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack stack) {
		ColonySavedData data = ColonySavedData.get(level);
		Faction faction = FactionData.allegiance(player);
		// The first failing check wins. The refusal becomes a message key suffix, e.g. "no_trust"
		// gives message.sydaza.found_no_trust. Reputation below 20 is refused.
		String refusal = null;
		if (faction == null) {
			refusal = "no_allegiance";
		} else if (MycilianReputation.get(player, faction) < 20) {
			refusal = "no_trust";
		} else if (pos.getY() > MAX_FOUNDING_Y || level.canSeeSky(pos.above())) {
			refusal = "not_underground";
		} else if (data.nearest(level, pos, COLONY_SPACING) != null) {
			refusal = "too_close";
		} else if (data.nearestBase(level, pos, BASE_SPACING, "fortress") != null
				|| data.nearestBase(level, pos, BASE_SPACING, "outpost") != null
				|| data.nearestBase(level, pos, BASE_SPACING, "camp") != null
				|| data.nearestLair(level, pos, BASE_SPACING) != null) {
			refusal = "too_close_base";
		}
		if (refusal != null) {
			// Refusé : bloc retiré et rendu au joueur (sauf en créatif).
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
			if (!player.getAbilities().instabuild) {
				// Exactly one Heart is given back, whatever the stack size. In creative the placed
				// item was not consumed.
				player.getInventory().placeItemBackInInventory(stack.copyWithCount(1));
			}
			player.displayClientMessage(Component.translatable("message.sydaza.found_" + refusal), false);
			return;
		}
		int interval = SydazaConfig.INSTANCE.colonyAttackIntervalTicks.get();
		// The value is two attack intervals ahead of now, computed in long: with an interval of
		// 24000 ticks it is now + 48000.
		ColonySavedData.Colony colony = new ColonySavedData.Colony(pos.immutable(),
				VARIANT, level.getGameTime() + 2L * interval);
		colony.dimension = level.dimension();
		colony.faction = faction;
		colony.heart = pos.immutable();
		colony.dev.founded = true;
		colony.dev.founder = player.getUUID();
		// Faction and heart are filled in before the colony is added and before stateFor reads it.
		data.add(colony);
		// Le bloc devient un vrai Cœur de Colonie.
		level.setBlock(pos, ((ColonyHeartBlock) ModBlocks.COLONY_HEART.get()).stateFor(colony), 3);
		// Creuse le dôme autour du Cœur ; les lueurs seulement si ce Cœur n'a
		// jamais servi à une fondation.
		carveDome(level, colony, !wasLit(stack));
		ColonyZones.adoptAround(level, data, colony);
		level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1f, 0.9f);
		level.sendParticles(faction == Faction.MYCILIAN ? ParticleTypes.GLOW : ParticleTypes.FLAME,
				pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 40, 0.6, 0.6, 0.6, 0.05);
		player.displayClientMessage(Component.translatable("message.sydaza.found_done",
				Component.translatable(faction.translationKey())), false);
		ModAdvancements.grant(player, "fondateur_de_colonie");
	}

	/** Marque un Cœur rendu après dissolution : son dôme a déjà eu ses lueurs. */
	private static final String LIT_KEY = "sydaza_dome_lit";

	/** Vrai si ce Cœur porte la marque d'une fondation précédente. */
	public static boolean wasLit(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A missing component or key reads as false, so a fresh Heart lights its dome.
		return data != null && data.copyTag().getBoolean(LIT_KEY);
	}

	/** Dôme elliptique (rayon 6, hauteur 4) : vide la roche naturelle et les
	 * liquides dedans, pose un sol sous les trous, change en pierre les
	 * liquides autour. Lueurs aux quatre diagonales. */
	private static void carveDome(ServerLevel level, ColonySavedData.Colony colony, boolean lights) {
		FactionStyle style = FactionStyle.of(colony.faction);
		BlockPos o = colony.center;
		int radius = 6, height = 4;
		// The loops reach one block past the dome (dx and dz from -7 to 7, dy from -1 to 5), so
		// surrounding liquids turn to stone instead of flowing into the hollow.
		for (int dx = -radius - 1; dx <= radius + 1; dx++) {
			for (int dz = -radius - 1; dz <= radius + 1; dz++) {
				double r2 = (double) dx * dx + dz * dz;
				boolean in = r2 <= (double) radius * radius;
				// Plafond elliptique ; -1 hors du dôme.
				int top = in ? (int) Math.floor(height * Math.sqrt(1 - r2 / ((double) radius * radius))) : -1;
				for (int dy = -1; dy <= height + 1; dy++) {
					BlockPos pos = o.offset(dx, dy, dz);
					if (pos.equals(o)) continue; // le Cœur
					BlockState state = level.getBlockState(pos);
					boolean liquid = state.getBlock() instanceof LiquidBlock;
					if (in && dy >= 0 && dy <= top) {
						if (ColonyBuilder.natural(state) || liquid) {
							ColonyBuilder.set(level, pos, Blocks.AIR.defaultBlockState());
						}
					} else if (in && dy == -1) {
						// Only air or liquid under the hollow is replaced; an existing solid floor
						// is kept.
						if (state.isAir() || liquid) ColonyBuilder.set(level, pos, style.floor(level.random));
					} else if (liquid) {
						ColonyBuilder.set(level, pos, Blocks.STONE.defaultBlockState());
					}
				}
			}
		}
		for (int i = 0; lights && i < 4; i++) {
			// The angles are 45°, 135°, 225° and 315°. With radius - 2 = 4, 4·cos 45° ≈ 2.83
			// rounds to 3, so the lights sit at (±3, 0, ±3), inside the dome where the ceiling is
			// 2.
			double angle = Math.PI / 4 + i * Math.PI / 2;
			BlockPos spot = o.offset((int) Math.round(Math.cos(angle) * (radius - 2)), 0,
					(int) Math.round(Math.sin(angle) * (radius - 2)));
			if (level.getBlockState(spot).isAir() && level.getBlockState(spot.below()).isSolid()) {
				ColonyBuilder.light(level, style, spot, level.random);
			}
		}
	}

	/** Dissolution d'une colonie fondée, par son fondateur sur son Cœur : un
	 * second clic dans les 100 ticks confirme. Refusée tant qu'il reste des
	 * résidents ou des arrivées en attente. */
	public static boolean tryDissolve(ServerLevel level, ColonySavedData.Colony colony, BlockPos pos, ServerPlayer player) {
		// Returns false only when the player is not the founder or the block is not this colony's
		// Heart. Every other path returns true, refusals included.
		if (!colony.dev.founded || !player.getUUID().equals(colony.dev.founder) || !pos.equals(colony.heart)) {
			return false;
		}
		boolean inhabited = !ColonyHeart.residents(level, colony).isEmpty() || !colony.pending.isEmpty();
		if (inhabited) {
			player.displayClientMessage(Component.translatable("message.sydaza.dissolve_inhabited"), true);
			return true;
		}
		long now = level.getGameTime();
		Long asked = DISSOLVE_ASKED.get(player.getUUID());
		// A second click up to 100 ticks later (5 s at 20 tps) confirms. A stored time later than
		// now counts as no request.
		if (asked == null || now < asked || now - asked > 100) {
			DISSOLVE_ASKED.put(player.getUUID(), now);
			player.displayClientMessage(Component.translatable("message.sydaza.dissolve_confirm"), true);
			return true;
		}
		// The entry is removed so that a further click starts a new request.
		DISSOLVE_ASKED.remove(player.getUUID());
		// Dissolution : la colonie est retirée et le Cœur enlevé.
		ColonySavedData.get(level).remove(colony);
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
		// Le Cœur rendu est marqué : une nouvelle fondation ne rallumera pas de lueurs.
		ItemStack heart = new ItemStack(ModBlocks.COLONY_HEART.get());
		// wasLit reads this mark.
		CustomData.update(DataComponents.CUSTOM_DATA, heart, tag -> tag.putBoolean(LIT_KEY, true));
		player.getInventory().placeItemBackInInventory(heart);
		player.displayClientMessage(Component.translatable("message.sydaza.dissolve_done"), true);
		return true;
	}

	/** Au plus une arrivée par jour tant qu'un rôle manque ; sinon note ce qui
	 * bloque (lits, lumière, nourriture...). */
	public static void tick(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
		if (!colony.dev.founded) return;
		List<BlockPos> beds = beds(level, colony);
		// The bed count is refreshed on every tick before any early return, so housingScore sees
		// the current number even when nobody arrives.
		colony.dev.bedCount = beds.size();
		updateLandmarks(level, data, colony);

		ColonistRole role = nextRole(level, colony);
		if (role == null) {
			colony.dev.blocker = "full";
			return;
		}
		// The checks run in a fixed order and the blocker records the first one that fails.
		long today = Quests.today(level);
		if (colony.dev.lastArrivalDay >= today) {
			colony.dev.blocker = "tomorrow";
			return;
		}
		List<MycilianEntity> residents = ColonyHeart.residents(level, colony);
		Set<BlockPos> taken = new HashSet<>();
		for (MycilianEntity resident : residents) {
			if (resident.getBedPos() != null) taken.add(resident.getBedPos());
		}
		BlockPos bed = null;
		// The elder needs no bed.
		if (role != ColonistRole.ELDER) {
			// Beds come nearest first, so a newcomer gets the nearest bed not held by a resident.
			for (BlockPos candidate : beds) {
				if (!taken.contains(candidate)) {
					bed = candidate;
					break;
				}
			}
			if (bed == null) {
				colony.dev.blocker = "beds";
				return;
			}
		}
		double light = ColonyMorale.averageLight(level, colony);
		// A negative average never blocks; only values from 0 up to below 7 do.
		if (light >= 0 && light < 7) {
			colony.dev.blocker = "light";
			return;
		}
		if (ColonyStorage.count(level, colony, stack -> stack.has(DataComponents.FOOD)) < FOOD_NEEDED) {
			colony.dev.blocker = "food";
			return;
		}
		BlockPos spot = ColonyBuilder.openSpot(level, colony, level.random);
		if (spot.equals(colony.center)) spot = colony.center.above(); // jamais dans le Cœur lui-même
		// L'aîné n'a pas de lit : sa place de repos est son point d'arrivée.
		if (role == ColonistRole.ELDER) bed = spot;
		var type = ModEntities.colonist(colony.faction, role);
		MycilianEntity mob = (MycilianEntity) type.create(level);
		// Nothing is recorded and lastArrivalDay is unchanged, so the arrival is tried again on a
		// later tick.
		if (mob == null) return;
		mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
				level.random.nextFloat() * 360, 0);
		mob.setHome(colony.center);
		mob.setMarks(bed, colony.silo, role == ColonistRole.SMITH ? colony.forge : null);
		mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
				MobSpawnType.EVENT, null);
		mob.setPersistenceRequired();
		level.addFreshEntity(mob);
		// The first bed recorded for a role stays; later arrivals of the same role do not replace
		// it.
		colony.beds.putIfAbsent(role, bed);
		colony.dev.lastArrivalDay = today;
		colony.dev.blocker = "";
		data.setDirty();
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
				mob.getX(), mob.getY() + 1, mob.getZ(), 10, 0.4, 0.6, 0.4, 0);
		for (ServerPlayer player : level.players()) {
			// Only players within 80 blocks of the centre (squared 6400) are told.
			if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 80 * 80) {
				player.displayClientMessage(Component.translatable("message.sydaza.found_arrival",
						mob.getDisplayName()), false);
			}
		}
	}

	/** Prochain rôle manquant : d'abord dans l'ordre fixe, puis parmi tous
	 * les rôles, selon le niveau de la colonie. */
	@Nullable
	private static ColonistRole nextRole(ServerLevel level, ColonySavedData.Colony colony) {
		// Counts are cached per role. GUARD appears twice in ARRIVALS, and the second loop
		// revisits every role.
		Map<ColonistRole, Integer> counted = new HashMap<>();
		for (ColonistRole role : ARRIVALS) {
			int have = counted.computeIfAbsent(role, r -> ColonyBuilder.count(level, colony, r));
			if (ColonyBuilder.target(role, colony.level) > have) return role;
		}
		// This loop covers roles outside ARRIVALS. It returns null once every role has reached its
		// target.
		for (ColonistRole role : ColonistRole.values()) {
			if (ColonyBuilder.target(role, colony.level)
					> counted.computeIfAbsent(role, r -> ColonyBuilder.count(level, colony, r))) {
				return role;
			}
		}
		return null;
	}

	/** Têtes de lit autour du centre, de la plus proche à la plus lointaine ;
	 * liste vide si la zone n'est pas chargée. */
	public static List<BlockPos> beds(ServerLevel level, ColonySavedData.Colony colony) {
		List<BlockPos> list = new ArrayList<>();
		BlockPos o = colony.center;
		// The chunk check is horizontal only. An unloaded area gives an empty list, and tick then
		// records 0 beds.
		if (!level.hasChunksAt(o.offset(-BED_RADIUS, 0, -BED_RADIUS),
				o.offset(BED_RADIUS, 0, BED_RADIUS))) return list;
		BlockPos min = o.offset(-BED_RADIUS, -4, -BED_RADIUS);
		BlockPos max = o.offset(BED_RADIUS, 8, BED_RADIUS);
		SectionScan.forEach(level, min, max,
				state -> state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.HEAD,
				(pos, state) -> list.add(pos.immutable()));
		list.sort(Comparator.comparingDouble(p -> p.distSqr(o)));
		return list;
	}

	/** Bilan du logement : 3 si chaque résident hors aîné a un lit, -6 sinon ;
	 * 0 tant que les lits n'ont pas été comptés. */
	public static int housingScore(ServerLevel level, ColonySavedData.Colony colony) {
		// A negative bedCount means beds have not been counted yet.
		if (colony.dev.bedCount < 0) return 0;
		int sleepers = 0;
		for (MycilianEntity resident : ColonyHeart.residents(level, colony)) {
			if (resident.getRole() != ColonistRole.ELDER) sleepers++;
		}
		// For example, with 5 residents including the elder there are 4 sleepers: 4 beds give 3,
		// while 3 beds give -6.
		return colony.dev.bedCount >= sleepers ? 3 : -6;
	}

	/** Retrouve le silo (coffre ou tonneau le plus proche) et la forge
	 * (enclume la plus proche) s'ils manquent, et met à jour les repères des
	 * résidents quand ils changent. */
	private static void updateLandmarks(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
		BlockPos o = colony.center;
		// Stored landmarks are kept while they stay valid. A kept silo may be any Container, but
		// the search below finds only chests and barrels.
		boolean siloOk = colony.silo != null && level.isLoaded(colony.silo)
				&& level.getBlockEntity(colony.silo) instanceof Container;
		boolean forgeOk = colony.forge != null && level.isLoaded(colony.forge)
				&& level.getBlockState(colony.forge).is(BlockTags.ANVIL);
		if (siloOk && forgeOk) return;
		BlockPos silo = siloOk ? colony.silo : null;
		BlockPos forge = forgeOk ? colony.forge : null;
		double bestSilo = Double.MAX_VALUE, bestForge = Double.MAX_VALUE;
		if (!level.hasChunksAt(o.offset(-12, 0, -12), o.offset(12, 0, 12))) return;
		// The box holds 25 × 9 × 25 = 5625 positions. The strict < keeps the first match among
		// equal distances. immutable() is needed because betweenClosed reuses one mutable
		// position.
		for (BlockPos pos : BlockPos.betweenClosed(o.offset(-12, -3, -12), o.offset(12, 5, 12))) {
			double distance = pos.distSqr(o);
			if (!siloOk && distance < bestSilo) {
				BlockEntity be = level.getBlockEntity(pos);
				if (be instanceof ChestBlockEntity
						|| be instanceof BarrelBlockEntity) {
					bestSilo = distance;
					silo = pos.immutable();
				}
			}
			if (!forgeOk && distance < bestForge && level.getBlockState(pos).is(BlockTags.ANVIL)) {
				bestForge = distance;
				forge = pos.immutable();
			}
		}
		// If nothing is found, a stored but invalid landmark becomes null. Saving and resident
		// updates happen only on a change.
		if (Objects.equals(silo, colony.silo) && Objects.equals(forge, colony.forge)) return;
		colony.silo = silo;
		colony.forge = forge;
		data.setDirty();
		for (MycilianEntity resident : ColonyHeart.residents(level, colony)) {
			// Seul le forgeron reçoit la forge.
			resident.setMarks(resident.getBedPos(), silo,
					resident.getRole() == ColonistRole.SMITH ? forge : null);
		}
	}

	/**
	 * Returns "full", "tomorrow", "beds", "light" or "food", or "" after an arrival.
	 */
	public static String blocker(ColonySavedData.Colony colony) {
		return colony.dev.blocker;
	}
}
