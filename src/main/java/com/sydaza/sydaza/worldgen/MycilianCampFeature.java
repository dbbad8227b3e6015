/*
 * Builds a Mycilian war camp inside a carved mossy dome at depth, when the war-camp switch allows
 * it and the area can be claimed. place calls carve first so the dy 0 layer is air before anything
 * stands on it. It then places a totem, three tents through tent, a loot chest, a spore pillar and
 * a garrison spawned through garrison. Finally it records the origin as a camp base in
 * ColonySavedData. Every block write goes through set, and glowCap is shared by the totem and the
 * floor decoration.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public class MycilianCampFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Dome radius and peak height; carve spans a ring one block wider, matching the RADIUS + 1
     * claim in place.
     */
    private static final int RADIUS = 9;
    private static final int HEIGHT = 7;

    /**
     * Key of the loot table sydaza:chests/mycilian_camp, attached to the chest so the chest
     * resolves its contents later rather than at generation.
     */
    private static final ResourceKey<LootTable> LOOT =
        ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/mycilian_camp"));

    public MycilianCampFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genWarCamps)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos o = ctx.origin();

        // Seulement en profondeur, de -44 inclus à -14 exclu.
        if (o.getY() >= -14 || o.getY() < -44) return false;
        // Réserve la zone ; abandonne si elle est déjà prise.
        if (!StructureGuard.tryClaim(level, o, RADIUS + 1, HEIGHT, "camp")) return false;

        // Carving must come first: the totem, tents and chest sit on the layer it empties, and
        // they overwrite any glow caps it scattered there.
        carve(level, random, o);

        // Le totem : une tige de champignon coiffée d'un glow cap.
        for (int dy = 0; dy < 4; dy++) set(level, o.offset(0, dy, 0), Blocks.MUSHROOM_STEM.defaultBlockState());
        // The stem fills dy 0 to 3 and the cap sits at dy 4, below the centre ceiling of HEIGHT 7.
        glowCap(level, random, o.offset(0, 4, 0));

        // Trois tentes, portes tournées vers le centre.
        tent(level, o.offset(-5, 0, -3), Direction.EAST, Blocks.RED_MUSHROOM_BLOCK);
        tent(level, o.offset(5, 0, -3), Direction.WEST, Blocks.BROWN_MUSHROOM_BLOCK);
        tent(level, o.offset(0, 0, 6), Direction.NORTH, Blocks.RED_MUSHROOM_BLOCK);

        // Le coffre de butin et le pilier de spores.
        BlockPos chestPos = o.offset(0, 0, -5);
        set(level, chestPos, Blocks.CHEST.defaultBlockState()
            .setValue(ChestBlock.FACING, Direction.SOUTH));
        // The loot table is attached only if the block entity there is a ChestBlockEntity;
        // otherwise no loot is set.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(LOOT);
        }
        set(level, o.offset(0, 0, -3), StructureContent.PILIER_DE_SPORES.get().defaultBlockState());

        // La garnison : trois gardes, dont un capitaine, et un mage.
        garrison(level, random, ColonistRole.GUARD, o.offset(-2, 0, 3), o, false);
        garrison(level, random, ColonistRole.GUARD, o.offset(2, 0, 3), o, false);
        // The middle guard is the captain; the other two guards stand one block to each side of
        // him.
        garrison(level, random, ColonistRole.GUARD, o.offset(0, 0, 3), o, true);
        garrison(level, random, ColonistRole.MAGE, o.offset(0, 0, -2), o, false);

        // Recorded only after every block and mob is placed, as a base of type camp at the origin.
        ColonySavedData.get(level.getLevel()).addBase(o, "camp");
        return true;
    }

    /** Dôme moussu : racines lumineuses au plafond, glow caps au sol. */
    private void carve(WorldGenLevel level, RandomSource random, BlockPos origin) {
        for (int dx = -(RADIUS + 1); dx <= RADIUS + 1; dx++) {
            for (int dz = -(RADIUS + 1); dz <= RADIUS + 1; dz++) {
                double dist = dx * dx + dz * dz;
                boolean inRoom = dist <= RADIUS * RADIUS + 0.5;
                // With RADIUS 9 and HEIGHT 7, dx 6 and dz 0 give 7 * sqrt(1 - 36/81) = 5.2, so the
                // ceiling there is dy 5.
                int ceiling = inRoom
                    ? (int) Math.floor(HEIGHT * Math.sqrt(1.0 - dist / (RADIUS * (double) RADIUS))) : -1;
                // dy spans -3 to HEIGHT + 1; cells that are not room air, floor or subfloor only
                // have fluids turned to stone, which seals the wall ring, the layer at dy -3 and
                // the roof.
                for (int dy = -3; dy <= HEIGHT + 1; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= ceiling) {
                        set(level, p, Blocks.AIR.defaultBlockState());
                    } else if (dy == -1 && inRoom) {
                        set(level, p, random.nextInt(8) == 0
                            ? Blocks.PACKED_MUD.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState());
                    } else if (dy == -2 && inRoom) {
                        // Sous-couche de deepslate là où le bloc n'est pas solide.
                        if (!level.getBlockState(p).canOcclude()) set(level, p, Blocks.DEEPSLATE.defaultBlockState());
                    } else if (!level.getBlockState(p).getFluidState().isEmpty()) {
                        set(level, p, Blocks.STONE.defaultBlockState());
                    }
                }
                // Decorations go only where the ceiling is at least 3 high, which keeps them off
                // the low rim.
                if (inRoom && ceiling >= 3) {
                    // Des racines lumineuses pendent sous un plafond solide.
                    if (random.nextInt(4) == 0
                        && level.getBlockState(origin.offset(dx, ceiling + 1, dz)).canOcclude()) {
                        set(level, origin.offset(dx, ceiling, dz), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                    }
                    // Quelques glow caps sur le sol libre.
                    if (random.nextInt(30) == 0 && level.getBlockState(origin.offset(dx, 0, dz)).isAir()) {
                        // A glow cap appears with a 1 in 30 chance per column and may later be
                        // replaced by the totem, a tent or the chest.
                        glowCap(level, random, origin.offset(dx, 0, dz));
                    }
                }
            }
        }
        // Marks the dome's volume through the biome helper, here called without an explicit biome.
        GlowingCavernBiome.mark(level, origin, RADIUS, HEIGHT);
    }

    /** Tente 3x3 en blocs de champignon sur briques de boue, creuse au centre et ouverte du côté de la porte. */
    private void tent(WorldGenLevel level, BlockPos c, Direction door, Block cap) {
        // With door EAST the step is (1, 0), so that cell and the centre stay open at dy 0 and 1,
        // the other seven cells form walls, dy 2 is a full roof and dy 3 a single peak block.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean centre = dx == 0 && dz == 0;
                boolean doorCell = dx == door.getStepX() && dz == door.getStepZ();
                set(level, c.offset(dx, -1, dz), Blocks.MUD_BRICKS.defaultBlockState());
                for (int dy = 0; dy <= 1; dy++) {
                    set(level, c.offset(dx, dy, dz), centre || doorCell
                        ? Blocks.AIR.defaultBlockState() : cap.defaultBlockState());
                }
                set(level, c.offset(dx, 2, dz), cap.defaultBlockState());
            }
        }
        set(level, c.offset(0, 3, 0), cap.defaultBlockState());
    }

    private void garrison(WorldGenLevel level, RandomSource random, ColonistRole role,
                          BlockPos at, BlockPos home, boolean captain) {
        // The entity type comes from the Mycilian colonist for the given role and is cast to
        // MycilianEntity; if create returns null, this member is skipped silently.
        MycilianEntity mob = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN, role)
            .create(level.getLevel());
        if (mob == null) return;
        // Centred on the block, with a random yaw from 0 to 360 degrees.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360f, 0);
        mob.setWild(true);
        mob.setHome(home);
        // finalizeSpawn runs with the STRUCTURE spawn type and no group data, before the captain
        // status is applied.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        if (captain) WarCamps.makeCaptain(
            mob, home, Faction.MYCILIAN);
        // Persistence keeps the garrison from despawning when no player is near.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }

    private static void glowCap(WorldGenLevel level, RandomSource random, BlockPos pos) {
        Block block = ModBlocks.GLOW_CAP.get();
        set(level, pos, block.defaultBlockState().setValue(GlowCapBlock.PHASE, random.nextInt(4)));
        // Each cap gets a random phase from 0 to 3 and a first tick 20 to 59 ticks later, so caps
        // placed together start out of step.
        level.scheduleTick(pos, block, 20 + random.nextInt(40));
    }

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
