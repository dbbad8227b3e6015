/*
 * Builds one small battlefield scene at a surface point. place first checks that the origin is
 * air, writable, sits on a sturdy floor and is not within REACH of a settlement. It then scorches
 * a disc of ground and rolls 0 to 99 to choose rubble, a barricade, a fallen warrior or a relic
 * chest. The scene builders share groundAbove to find standing spots, debris to pick burnt blocks,
 * burntTorch for torches and block to resolve sydaza ids with vanilla fallbacks. Every random draw
 * comes from the context's RandomSource, so the order of the calls decides the result for a given
 * seed.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * <b>Debris de combat</b> : une « accroche narrative » dans les ruines brulees.
 * A partir d'un point au sol d'un champ de bataille, la feature en tire une
 * vignette : gravats carbonises effondres, barricades incendiees, defenseurs
 * tombes sur le sol, ou reliquaires de soldats (coffre noye sous les decombres).
 * Rien de tout cela n'est obligatoire : la feature peut ne strictement rien faire
 * si le point tire atterrit dans une colonie, l'eau, ou sur une surface sans support.
 */
public class BattlefieldDebrisFeature extends Feature<NoneFeatureConfiguration> {
    /** Table de butin du reliquaire. */
    public static final ResourceKey<LootTable> RELIC_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/ruines_brulees"));

    /** Eloignement minimal a la colonie la plus proche. */
    private static final int REACH = 6;

    /**
     * The codec goes straight to Feature, and the feature never reads its
     * NoneFeatureConfiguration.
     */
    public BattlefieldDebrisFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns false only when a check fails before anything is written. Once scorching has started
     * it returns true, even if every later step skips all of its columns.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The floor is the block under the origin. Scorching replaces that block, and the scene
        // sits on it.
        BlockPos floor = origin.below();

        // A point that fails the air check, the sturdy-floor check or either canWrite check is
        // rejected with no change to the world.
        if (!BiomeGen.canWrite(level, origin) || !level.getBlockState(origin).isAir()
                || !BiomeGen.sturdyFloor(level, floor)) {
            return false;
        }
        // The settlement check also runs before any write, so a point too close to a settlement
        // leaves nothing behind.
        if (BiomeGen.nearSettlement(level, origin, REACH)) {
            return false;
        }

        // The radius is 3 or 4, because nextInt(2) returns 0 or 1.
        scorch(level, random, floor, 3 + random.nextInt(2));

        // Odds by range: 0 to 45 gives rubble (46%), 46 to 71 a barricade (26%), 72 to 94 a fallen
        // warrior (23%) and 95 to 99 a relic chest (5%).
        int kind = random.nextInt(100);
        if (kind < 46) {
            rubble(level, random, origin);
        } else if (kind < 72) {
            barricade(level, random, origin);
        } else if (kind < 95) {
            fallenWarrior(level, random, origin);
        } else {
            relicCache(level, random, origin);
        }
        return true;
    }

    /** Brule le sol en disque : terre brulee, terre de cendres, terre grossiere ou gravier. */
    private static void scorch(WorldGenLevel level, RandomSource random, BlockPos floor, int radius) {
        // Both states are read once per call and reused for every cell of the disc.
        BlockState burnt = BiomeBlocks.TERRE_BRULEE.get().defaultBlockState();
        BlockState ash = ModBlocks.ASH_SOIL.get().defaultBlockState();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A cell stays in the disc when dx² + dz² ≤ radius². For radius 3, cell (2,2)
                // gives 8 and is kept, while (3,1) gives 10 and is skipped. One remaining cell in
                // four is also skipped at random, which leaves the burn patchy.
                if (dx * dx + dz * dz > radius * radius || random.nextInt(4) == 0) continue;
                // Cherche le vrai dessus du sol (il peut monter ou descendre : bord de relief).
                for (int dy = 2; dy >= -2; dy--) {
                    BlockPos pos = floor.offset(dx, dy, dz);
                    // This break ends the search for the whole column, not just this height. Lower
                    // heights are not tried once one position or the block above it fails
                    // canWrite.
                    if (!BiomeGen.canWrite(level, pos) || !BiomeGen.canWrite(level, pos.above())) break;
                    if (!BiomeGen.natural(level.getBlockState(pos)) || !BiomeGen.open(level, pos.above())) continue;
                    // Odds per block: 0 to 4 gives burnt earth (50%), 5 to 7 ash soil (30%), 8
                    // coarse dirt (10%) and 9 gravel (10%).
                    int roll = random.nextInt(10);
                    level.setBlock(pos, roll < 5 ? burnt : roll < 8 ? ash
                            : roll < 9 ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_CLIENTS);
                    // At most one block per column is replaced: the highest natural block in the
                    // range with open space above it.
                    break;
                }
            }
        }
    }

    /** Cratere de decombres : tas en cloche d'un rayon de 2 a 3. */
    private static void rubble(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // The radius is 2 or 3 and the peak height is 1 to 3.
        int radius = 2 + random.nextInt(2);
        int peak = 1 + random.nextInt(3);
        // This holds the last debris block written. That is the top of the last column that got
        // any debris in loop order, not always the highest point of the pile.
        BlockPos top = null;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A cell is included when d ≤ radius + 0.3. For radius 2, cell (1,2) has d ≈ 2.24
                // and is included, while (2,2) has d ≈ 2.83 and is not.
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius + 0.3) continue;
                // The height falls linearly with distance. For radius 2 and peak 3: at d = 0 it is
                // round(3) = 3, at d = 1 it is round(0.6 × 3) = 2, and at d = 2 it is round(0.2 ×
                // 3) = 1. Each column has a 1-in-3 chance of one extra block.
                int height = (int) Math.round((1.0 - d / (radius + 0.5)) * peak)
                        + (random.nextInt(3) == 0 ? 1 : 0);
                // Each column finds its own ground within ±2 blocks, so the pile follows uneven
                // terrain. A column with no ground found is skipped.
                BlockPos column = groundAbove(level, origin.offset(dx, 0, dz));
                if (column == null) continue;
                for (int y = 0; y < height; y++) {
                    BlockPos pos = column.above(y);
                    // The stack stops at the first position that is blocked or not writable. It
                    // never goes through an obstacle.
                    if (!BiomeGen.canWrite(level, pos) || !BiomeGen.open(level, pos)) break;
                    level.setBlock(pos, debris(random), Block.UPDATE_CLIENTS);
                    top = pos;
                }
                // Les bords retombent en simples dalles eparses.
                if (height == 0 && random.nextInt(4) == 0 && BiomeGen.open(level, column)) {
                    BiomeGen.set(level, column, block("dalle_planches_calcinees", Blocks.DARK_OAK_SLAB)
                            .defaultBlockState());
                }
            }
        }
        if (top != null && random.nextInt(3) == 0
                && level.getBlockState(top.above()).isAir()) {
            BiomeGen.set(level, top.above(), burntTorch(random));
        }
    }

    /** Un bloc de debris, choisi parmi le stock carbonise des ruines. */
    private static BlockState debris(RandomSource random) {
        // Odds by roll: cracked basalt bricks 20%, cracked sporite bricks 20%, burnt mushroom 20%,
        // burnt planks 10%, cobblestone or cobbled deepslate 12% (a coin flip between them), ash
        // soil 10% and blackstone 8%.
        int roll = random.nextInt(100);
        if (roll < 20) {
            return block("briques_de_basalte_igneen_craquelees", Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)
                    .defaultBlockState();
        }
        if (roll < 40) {
            return block("briques_de_sporite_craquelees", Blocks.CRACKED_DEEPSLATE_BRICKS)
                    .defaultBlockState();
        }
        if (roll < 60) return BiomeBlocks.CHAMPIGNON_CALCINE.get().defaultBlockState();
        if (roll < 70) {
            return block("planches_calcinees", Blocks.DARK_OAK_PLANKS).defaultBlockState();
        }
        if (roll < 82) {
            return random.nextBoolean() ? Blocks.COBBLESTONE.defaultBlockState()
                    : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 92) return ModBlocks.ASH_SOIL.get().defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /** Torche eteinte, de braise ou de spores. */
    private static BlockState burntTorch(RandomSource random) {
        // Both choices fall back to a redstone torch when the sydaza torch ids are not registered.
        return random.nextBoolean()
                ? block("torche_de_braise_eteinte", Blocks.REDSTONE_TORCH).defaultBlockState()
                : block("torche_de_spores_eteinte", Blocks.REDSTONE_TORCH).defaultBlockState();
    }

    /**
     * Barricade de fortune, palissade calcinee. Les poteaux se connectent entre
     * voisins (updateFromNeighbourShapes), et certains manquent.
     */
    private static void barricade(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // The fence runs along either the X or the Z axis.
        Direction along = random.nextBoolean() ? Direction.EAST : Direction.SOUTH;
        int length = 4 + random.nextInt(4);
        Block fence = block("barriere_calcinee", Blocks.DARK_OAK_FENCE);
        List<BlockPos> fences = new ArrayList<>();
        // The length is 4 to 7, and the loop centres the line on the origin. For length 5, i runs
        // from -2 to 2. For length 4, it runs from -2 to 1.
        for (int i = -length / 2; i < length - length / 2; i++) {
            BlockPos column = groundAbove(level, origin.relative(along, i));
            // One post position in five is left empty at random, besides any column where no
            // ground is found.
            if (column == null || random.nextInt(5) == 0) continue;
            // A post is one block tall, or two blocks with a 1-in-4 chance.
            int tall = 1 + (random.nextInt(4) == 0 ? 1 : 0);
            for (int y = 0; y < tall; y++) {
                BlockPos pos = column.above(y);
                if (!BiomeGen.canWrite(level, pos) || !BiomeGen.open(level, pos)) break;
                level.setBlock(pos, fence.defaultBlockState(), Block.UPDATE_CLIENTS);
                fences.add(pos);
            }
            if (random.nextInt(3) == 0) {
                // A fallen plank or slab lands one block to the clockwise side of the post, so it
                // is off the line.
                BlockPos fallen = groundAbove(level, column.relative(along.getClockWise()));
                if (fallen != null && BiomeGen.open(level, fallen)) {
                    BiomeGen.set(level, fallen, random.nextBoolean()
                            ? block("planches_calcinees", Blocks.DARK_OAK_PLANKS).defaultBlockState()
                            : block("dalle_planches_calcinees", Blocks.DARK_OAK_SLAB).defaultBlockState());
                }
            }
        }
        // This second pass is needed because each post was placed without knowing about posts
        // placed after it. Once every post exists, each one recomputes its connections from its
        // neighbours.
        for (BlockPos pos : fences) {
            BlockState state = level.getBlockState(pos);
            level.setBlock(pos, Block.updateFromNeighbourShapes(state, level, pos),
                    Block.UPDATE_CLIENTS);
        }
        if (!fences.isEmpty() && random.nextInt(2) == 0) {
            // The last entry is the top of the last post written. If that post is two blocks tall,
            // the torch goes above the second block.
            BlockPos last = fences.get(fences.size() - 1);
            if (level.getBlockState(last.above()).isAir()) {
                BiomeGen.set(level, last.above(), burntTorch(random));
            }
        }
    }

    /**
     * Defenseur tombe : porte-armure equipe d'armes et d'armures entamees, crane
     * possible a cote. Sans place au-dessus, retombe sur un tas de decombres.
     */
    private static void fallenWarrior(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // The armor stand is two blocks tall and needs air above the origin. Without it, a rubble
        // pile is built instead.
        if (!level.getBlockState(origin.above()).isAir()) {
            rubble(level, random, origin);
            return;
        }
        // create can return null. In that case nothing is spawned, and the skull and ring steps
        // are skipped too.
        ArmorStand stand = EntityType.ARMOR_STAND.create(level.getLevel());
        if (stand == null) return;
        // The stand is centred on the block with a random facing from 0 to 360 degrees.
        stand.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5,
                random.nextFloat() * 360.0f, 0.0f);
        stand.setShowArms(true);
        stand.setNoBasePlate(true);
        // A coin flip picks one of two weapon pools. Iron and stone swords are in both pools, so
        // they come up more often.
        stand.setItemSlot(EquipmentSlot.MAINHAND,
                battered(random, random.nextBoolean()
                        ? new Item[]{Items.STONE_SWORD, Items.IRON_SWORD, Items.IRON_AXE, Items.STONE_AXE}
                        : new Item[]{Items.BOW, Items.IRON_SWORD, Items.STONE_SWORD}));
        // The helmet has a 2-in-3 chance and the chestplate a 1-in-3 chance.
        if (random.nextInt(3) > 0) {
            stand.setItemSlot(EquipmentSlot.HEAD,
                    battered(random, new Item[]{Items.CHAINMAIL_HELMET, Items.IRON_HELMET,
                            Items.LEATHER_HELMET}));
        }
        if (random.nextInt(3) == 0) {
            stand.setItemSlot(EquipmentSlot.CHEST,
                    battered(random, new Item[]{Items.CHAINMAIL_CHESTPLATE, Items.LEATHER_CHESTPLATE}));
        }
        level.addFreshEntity(stand);
        if (random.nextInt(3) == 0) {
            // The skull is placed two blocks away in a random horizontal direction, with a 1-in-3
            // chance. Its ROTATION is one of 16 steps.
            BlockPos skull = groundAbove(level, origin.relative(
                    Direction.Plane.HORIZONTAL.getRandomDirection(random), 2));
            if (skull != null && BiomeGen.open(level, skull)) {
                BiomeGen.set(level, skull, Blocks.SKELETON_SKULL.defaultBlockState()
                        .setValue(SkullBlock.ROTATION, random.nextInt(16)));
            }
        }
        rubbleRing(level, random, origin, 2);
    }

    /** Piece d'equipement entamee : 70 a 95 % de durabilite perdue, jamais cassee. */
    private static ItemStack battered(RandomSource random, Item[] choices) {
        ItemStack stack = new ItemStack(choices[random.nextInt(choices.length)]);
        if (stack.isDamageableItem()) {
            int max = stack.getMaxDamage();
            // Damage is a fraction of max durability between 0.7 and 0.95, capped at max - 1 so
            // the item keeps at least one use. With max 250, the damage falls between 175 and 237.
            stack.setDamageValue(Math.min(max - 1, (int) (max * (0.7 + random.nextDouble() * 0.25))));
        }
        return stack;
    }

    /** Reliquaire : coffre entoure de debris. */
    private static void relicCache(WorldGenLevel level, RandomSource random, BlockPos origin) {
        Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The chest is written on the origin, which place has already checked to be air.
        level.setBlock(origin, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(origin) instanceof ChestBlockEntity chest) {
            // The loot table gets its own seed, drawn from the feature random. The instanceof test
            // skips this step if no chest block entity is found.
            chest.setLootTable(RELIC_LOOT, random.nextLong());
        }
        // Debris sur les cotes du coffre, sauf devant sa face avant.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (side == facing) continue;
            BlockPos pos = origin.relative(side);
            if (BiomeGen.canWrite(level, pos) && BiomeGen.open(level, pos)) {
                level.setBlock(pos, debris(random), Block.UPDATE_CLIENTS);
                // Each side block has a 1-in-2 chance of a second debris block on top, when that
                // space is open and writable.
                if (random.nextBoolean() && BiomeGen.canWrite(level, pos.above())
                        && BiomeGen.open(level, pos.above())) {
                    level.setBlock(pos.above(), debris(random), Block.UPDATE_CLIENTS);
                }
            }
        }
        rubbleRing(level, random, origin, 3);
    }

    /** Eclats dissemines dans un rayon. */
    private static void rubbleRing(WorldGenLevel level, RandomSource random, BlockPos origin, int radius) {
        // From 3 to 6 pieces are scattered. Each offset is random in -radius to radius on both
        // axes, so two pieces can land in the same spot.
        int count = 3 + random.nextInt(4);
        for (int i = 0; i < count; i++) {
            BlockPos column = groundAbove(level, origin.offset(
                    random.nextInt(radius * 2 + 1) - radius, 0,
                    random.nextInt(radius * 2 + 1) - radius));
            // The exact origin is excluded, so the armor stand's block or the chest itself is
            // never covered.
            if (column != null && !column.equals(origin) && BiomeGen.open(level, column)) {
                BiomeGen.set(level, column, debris(random));
            }
        }
    }

    /** Premiere place libre sur un sol solide dans cette colonne (decalage de 2 au plus), null sinon. */
    private static BlockPos groundAbove(WorldGenLevel level, BlockPos pos) {
        // The scan goes from 2 above down to 2 below, so the highest valid spot wins. It returns
        // null as soon as a position or its floor is not writable, even if a lower spot would
        // qualify.
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos at = pos.above(dy);
            if (!BiomeGen.canWrite(level, at) || !BiomeGen.canWrite(level, at.below())) return null;
            if (BiomeGen.open(level, at) && BiomeGen.sturdyFloor(level, at.below())) return at;
        }
        return null;
    }

    /**
     * Uses the sydaza block with this id when it is registered, and the vanilla fallback
     * otherwise, so placement still works without it.
     */
    private static Block block(String id, Block fallback) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sydaza", id);
        // The registry is queried on every call, and nothing is cached.
        return BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key) : fallback;
    }
}
