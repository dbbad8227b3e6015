/*
 * Checks the mod's cave biomes on the shared TestGame player and level: the TerraBlender region
 * and surface rules that bring the eight biomes in, features placed into test rock, biome effects
 * on growth, spawns and skirmishes, and the geyser block. Each test builds its own ground with
 * Terrain at coordinates apart from the others, all from x 701 000 up. keep and putBack bracket
 * every test, saving the player's position and afterwards emptying his main hand and teleporting
 * him back, since several tests move and equip him. biomesIn walks a surface rule tree to collect
 * the biomes it tests for.
 */
package com.sydaza.sydaza.world.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.creatures.CreatureEntities;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FoodBlocks;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.Terrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.api.SurfaceRuleManager;

class BiomeJobsTest {
    /**
     * The eight cave biomes; the region's cells and the surface rules must each cover exactly this
     * set.
     */
    private static final List<ResourceKey<Biome>> BIOMES = List.of(ModBiomes.CAVERNE_LUMINEUSE, ModBiomes.FOURNAISE_PROFONDE,
            ModBiomes.CHAMPS_DE_BASALTE, ModBiomes.DELTA_DE_BRAISE, ModBiomes.MARAIS_SPONGIEUX,
            ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS, ModBiomes.GOUFFRE_DE_CRISTAL, ModBiomes.RUINES_BRULEES);
    private Vec3 start;

    @BeforeEach
    void keep() {
        start = TestGame.player().position();
    }

    @AfterEach
    void putBack() {
        TestGame.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestGame.player().teleportTo(TestGame.level(), start.x, start.y, start.z, 0f, 0f);
    }

    /**
     * Walks only sequence and test nodes: a sequence recurses into each child, and a test adds the
     * biomes of a biome condition and then recurses into its then branch; any other rule adds
     * nothing. For example, a sequence of test(biome A, stone) and test(other condition,
     * test(biome B, stone)) yields A and B, the inner test being reached through the outer one's
     * then branch.
     */
    private static void biomesIn(SurfaceRules.RuleSource rule, Set<ResourceKey<Biome>> out) {
        if (rule instanceof SurfaceRules.SequenceRuleSource seq) seq.sequence().forEach(r -> biomesIn(r, out));
        if (rule instanceof SurfaceRules.TestRuleSource test) {
            if (test.ifTrue() instanceof SurfaceRules.BiomeConditionSource b) out.addAll(b.biomes());
            biomesIn(test.thenRun(), out);
        }
    }

    @Test
    @DisplayName("H6 Cave biomes: the TerraBlender region maps the climate to the eight biomes, surface rules for each, the geyser erupts")
    void caveBiomes() {
        ServerLevel level = TestGame.level();
        // The region is found by its name, sydaza:souterrains; orElseThrow fails the test if it is
        // missing.
        Region region = Regions.get(RegionType.OVERWORLD).stream()
                .filter(r -> r.getName().equals(ResourceLocation.fromNamespaceAndPath("sydaza", "souterrains"))).findFirst().orElseThrow();
        assertEquals(3, region.getWeight(), "the default region weight");
        Registry<Biome> registry = level.registryAccess().registryOrThrow(Registries.BIOME);
        List<ResourceKey<Biome>> cells = new ArrayList<>();
        // addBiomes hands over one climate and biome pair per cell; only the biome half is kept.
        region.addBiomes(registry, pair -> cells.add(pair.getSecond()));
        assertEquals(500, cells.size());
        // DEFERRED_PLACEHOLDER cells are not mod biomes, so they are dropped before the distinct
        // biomes are compared with the eight.
        assertEquals(Set.copyOf(BIOMES), cells.stream().filter(k -> k != Region.DEFERRED_PLACEHOLDER).collect(java.util.stream.Collectors.toSet()));
        for (ResourceKey<Biome> key : BIOMES) assertTrue(registry.getHolder(key).isPresent(), key + " has its biome data");

        Set<ResourceKey<Biome>> ruled = new HashSet<>();
        // The rules are fetched with plain stone as the default, and the walk gathers every biome
        // any rule tests for.
        biomesIn(SurfaceRuleManager.getNamespacedRules(SurfaceRuleManager.RuleCategory.OVERWORLD,
                SurfaceRules.state(Blocks.STONE.defaultBlockState())), ruled);
        assertEquals(Set.copyOf(BIOMES), ruled, "a surface rule for every cave biome");

        // The player sets a geyser down; a pig standing over it is thrown up and scalded.
        BlockPos floor = new BlockPos(701_000, -30, 701_000);
        // A 5 by 5 stone pad at y −30 gives the geyser a floor.
        Terrain.fill(floor.offset(-2, 0, -2), floor.offset(2, 0, 2), Blocks.STONE.defaultBlockState());
        ServerPlayer player = TestGame.player();
        // The player stands on the pad's east edge, two blocks from its centre, and places the
        // geyser on the centre.
        player.teleportTo(level, floor.getX() + 2.5, floor.getY() + 1, floor.getZ() + 0.5, 0f, 0f);
        ItemStack geyser = new ItemStack(BiomeBlocks.GEYSER_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, geyser);
        // The hit is on the top face of the pad's centre, so the geyser goes into the block above
        // it, the vent.
        player.gameMode.useItemOn(player, level, geyser, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
        BlockPos vent = floor.above();
        assertTrue(level.getBlockState(vent).is(BiomeBlocks.GEYSER.get()));
        // The player is sent back before the pig spawns, away from the vent.
        player.teleportTo(level, start.x, start.y, start.z, 0f, 0f);
        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(vent.getX() + 0.5, vent.getY() + 1, vent.getZ() + 0.5);
        level.addFreshEntity(pig);
        double top = pig.getY();
        // Up to 260 ticks, stopping once the pig's highest point reaches two blocks above the
        // vent; top keeps the maximum, so a pig that has already begun to fall still counts.
        for (int i = 0; i < 260 && top < vent.getY() + 2; i++) {
            TestGame.tick(1);
            top = Math.max(top, pig.getY());
        }
        assertTrue(top >= vent.getY() + 2, "the jet throws the pig up");
        assertTrue(pig.getHealth() < pig.getMaxHealth(), "and scalds it");
        // The pig is discarded so it does not stay in the shared level.
        pig.discard();
    }

    @Test
    @DisplayName("H7 Biome features placed in rock: giant mushroom, mushroom cavern, crystal chasm and wall, geyser, lava river, battlefield debris")
    void biomeFeatures() {
        ServerLevel level = TestGame.level();
        BlockState stone = Blocks.STONE.defaultBlockState();

        // A cave room 12 high over a stone floor: the giant mushroom grows from its floor.
        BlockPos mushroom = new BlockPos(702_008, -30, 702_008);
        // Stone fills three layers below the point, 17 by 17, and nothing is set above it for the
        // mushroom to grow into.
        Terrain.fill(mushroom.offset(-8, -3, -8), mushroom.offset(8, -1, 8), stone);
        assertTrue(Terrain.place("champignon_geant", mushroom, 1));
        assertTrue(level.getBlockState(mushroom).is(Blocks.MUSHROOM_STEM), "a stem rises from the floor");
        // More than 8 mushroom cap blocks counted around the stem show a cap formed.
        assertTrue(Terrain.count(mushroom, 8, 0, 30, s -> s.is(Blocks.RED_MUSHROOM_BLOCK) || s.is(Blocks.BROWN_MUSHROOM_BLOCK)) > 8, "under a cap");

        // Solid rock: the mushroom cavern and the crystal chasm are carved out of it.
        BlockPos cavern = new BlockPos(702_208, -30, 702_008);
        // A solid stone block 49 wide and 51 high surrounds the point, so any hollow in it was
        // carved by the feature.
        Terrain.fill(cavern.offset(-24, -10, -24), cavern.offset(24, 40, 24), stone);
        assertTrue(Terrain.place("caverne_de_champignons_geants", cavern, 2));
        // Four blocks above the centre must now be air.
        assertTrue(level.getBlockState(cavern.above(4)).isAir(), "a hall is carved");
        assertTrue(Terrain.count(cavern, 20, 10, 0, s -> s.is(Blocks.MYCELIUM) || s.is(Blocks.PODZOL) || s.is(ModBlocks.RESONANT_SOIL.get())) > 50,
                "over a mycelium floor");

        BlockPos chasm = new BlockPos(702_408, -20, 702_008);
        // The rock reaches 26 below and 40 above the point; the shaft and the crystal are counted
        // inside it.
        Terrain.fill(chasm.offset(-14, -26, -14), chasm.offset(14, 40, 14), stone);
        assertTrue(Terrain.place("abime_de_cristal", chasm, 3));
        assertTrue(Terrain.count(chasm, 3, 10, 10, BlockState::isAir) > 50, "a shaft is cut");
        assertTrue(Terrain.count(chasm, 12, 26, 26, s -> s.is(Blocks.AMETHYST_BLOCK) || s.is(OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get())) > 20,
                "lined with crystal");

        // A stone wall along a gallery of the crystal chasm biome turns to crystal.
        BlockPos wall = new BlockPos(702_608, -30, 702_008);
        // The biome is painted around the point before the feature is placed, so the wall stands
        // inside the crystal chasm biome.
        Terrain.paint(wall, 1, ModBiomes.GOUFFRE_DE_CRISTAL);
        // The wall is a slab 17 wide, 21 high and 3 deep, from z +1 to +3, beside the point rather
        // than on it.
        Terrain.fill(wall.offset(-8, -10, 1), wall.offset(8, 10, 3), stone);
        assertTrue(Terrain.place("falaise_de_cristal", wall, 4));
        assertTrue(Terrain.count(wall, 7, 10, 10, s -> s.is(Blocks.AMETHYST_BLOCK) || s.is(Blocks.CALCITE)
                || s.is(OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get())) > 10);

        // On a deep floor: the geyser vent and its apron, the lava river, the battlefield debris.
        BlockPos vent = new BlockPos(702_808, -29, 702_008);
        // Only a floor three layers deep is set below the point; the feature puts the geyser into
        // its top layer.
        Terrain.fill(vent.offset(-3, -3, -3), vent.offset(3, -1, 3), stone);
        assertTrue(Terrain.place("geyser", vent, 5));
        assertTrue(level.getBlockState(vent.below()).is(BiomeBlocks.GEYSER.get()), "a geyser in the floor");
        assertTrue(Terrain.count(vent.below(), 1, 0, 0, s -> s.is(Blocks.MAGMA_BLOCK) || s.is(Blocks.BASALT)) > 4, "ringed with magma and basalt");

        BlockPos river = new BlockPos(703_008, -29, 702_008);
        Terrain.fill(river.offset(-30, -3, -30), river.offset(30, -1, 30), stone);
        assertTrue(Terrain.place("riviere_de_lave", river, 6));
        // At least six lava blocks around the point show a channel was cut.
        assertTrue(Terrain.count(river, 30, 1, 0, s -> s.is(Blocks.LAVA)) >= 6, "lava runs in a channel");

        BlockPos field = new BlockPos(703_208, -29, 702_008);
        Terrain.fill(field.offset(-6, -3, -6), field.offset(6, -1, 6), stone);
        assertTrue(Terrain.place("debris_de_bataille", field, 7));
        assertTrue(Terrain.count(field.below(), 4, 0, 0, s -> s.is(BiomeBlocks.TERRE_BRULEE.get()) || s.is(ModBlocks.ASH_SOIL.get())) > 3,
                "the ground is scorched");
        // Either a non-air block near the field or any entity within 5 blocks counts as debris.
        assertTrue(Terrain.count(field, 5, 0, 3, s -> !s.isAir()) > 0
                || !level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, new AABB(field).inflate(5)).isEmpty(),
                "and something of the battle lies there");
    }

    @Test
    @DisplayName("H8 Underground life: marsh growth ticks faster, creatures of the biome appear, skirmishes break out in the burnt ruins")
    void undergroundLife() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        // Creative, so that the cave's hostile creatures leave the shared player alone.
        GameType mode = player.gameMode.getGameModeForPlayer();
        player.setGameMode(GameType.CREATIVE);
        try {
            life(level, player);
        } finally {
            player.setGameMode(mode);
        }
    }

    /**
     * Holds the three checks so the mode switch in its caller wraps all of them.
     */
    private void life(ServerLevel level, ServerPlayer player) {
        BlockPos base = new BlockPos(704_008, -30, 704_008);
        // Two fields of edible moss on ash soil, one in the marsh, one just outside it.
        BlockPos marsh = base, plain = base.east(48);
        Terrain.paint(base, 1, ModBiomes.MARAIS_SPONGIEUX);
        BlockState moss = FoodBlocks.EDIBLE_MOSS.get().defaultBlockState();
        for (BlockPos field : List.of(marsh, plain)) {
            // & ~15 rounds x and z down to the 16-block grid: base x 704 008 gives 704 000, and
            // the plain field at 704 056 gives 704 048, so the two 16 by 16 fields stay apart.
            BlockPos corner = new BlockPos(field.getX() & ~15, field.getY(), field.getZ() & ~15);
            // Soil one layer below, moss on the point's layer, and a stone roof four above that
            // extends 20 blocks past each field.
            Terrain.fill(corner.offset(0, -1, 0), corner.offset(15, -1, 15), ModBlocks.RESONANT_SOIL.get().defaultBlockState());
            Terrain.fill(corner, corner.offset(15, 0, 15), moss);
            Terrain.fill(corner.offset(-20, 4, -20), corner.offset(35, 4, 35), Blocks.STONE.defaultBlockState());
        }
        // The player waits at x +24, between the two fields, through 3000 ticks of growth.
        player.teleportTo(level, base.getX() + 24, base.getY(), base.getZ() + 8, 0f, 0f);
        TestGame.tick(3000);
        int grewMarsh = grown(marsh), grewPlain = grown(plain);
        // grown sums crop ages, so with the plain at 100 the marsh needs more than 130.
        assertTrue(grewMarsh > grewPlain * 1.3, "the marsh moss got extra growth: " + grewMarsh + " against " + grewPlain);

        // A player in a cave of the giant mushroom forest sees its creatures come.
        BlockPos forest = base.south(300);
        // A radius of 36 gives a 73 by 73 room, floor one below and roof five above the point.
        cave(forest, 36);
        Terrain.paint(forest, 3, ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS);
        player.teleportTo(level, forest.getX() + 0.5, forest.getY(), forest.getZ() + 0.5, 0f, 0f);
        AABB around = new AABB(forest).inflate(40);
        Set<EntityType<?>> kinds = Set.of(CreatureEntities.SPORELIN.get(), CreatureEntities.ESCARGOT_LUMINEUX.get(),
                CreatureEntities.RAMPANT_FONGIQUE.get());
        List<Mob> creatures = List.of();
        // Up to 12 rounds of 400 ticks, 4800 in all, stopping at the first creature of the three
        // kinds within 40 blocks.
        for (int i = 0; i < 12 && creatures.isEmpty(); i++) {
            TestGame.tick(400);
            creatures = level.getEntitiesOfClass(Mob.class, around, m -> kinds.contains(m.getType()));
        }
        assertFalse(creatures.isEmpty(), "a creature of the forest appeared");
        // The creatures are discarded so they do not stay in the shared level.
        creatures.forEach(Mob::discard);

        // In the burnt ruins (the config's chance set to always), the two peoples clash near the player.
        BlockPos ruins = base.south(600);
        cave(ruins, 36);
        Terrain.paint(ruins, 3, ModBiomes.RUINES_BRULEES);
        player.teleportTo(level, ruins.getX() + 0.5, ruins.getY(), ruins.getZ() + 0.5, 0f, 0f);
        // The configured chance is saved here and restored in finally; 1.0 is the always setting
        // the test needs.
        double chance = BiomeConfig.INSTANCE.skirmishChanceRuins.get();
        BiomeConfig.INSTANCE.skirmishChanceRuins.set(1.0);
        List<IgneenEntity> igneens = List.of();
        List<MycilianEntity> mycilians = List.of();
        try {
            AABB field = new AABB(ruins).inflate(40);
            // Looks every 20 ticks, up to 620, and stops once any Igneen is found; Mycilians are
            // read on the same tick.
            for (int i = 0; i < 620 && igneens.isEmpty(); i += 20) {
                TestGame.tick(20);
                igneens = level.getEntitiesOfClass(IgneenEntity.class, field);
                mycilians = level.getEntitiesOfClass(MycilianEntity.class, field);
            }
            assertTrue(igneens.size() >= 2 && mycilians.size() >= 2, igneens.size() + " Igneen and " + mycilians.size() + " Mycilian fighters");
            // Only the first Igneen's target is checked.
            assertTrue(igneens.getFirst().getTarget() instanceof MycilianEntity, "each has a foe of the other people");
        } finally {
            BiomeConfig.INSTANCE.skirmishChanceRuins.set(chance);
            igneens.forEach(e -> e.discard());
            mycilians.forEach(e -> e.discard());
            // The skirmish cooldown key is removed from the player's persisted data so it does not
            // carry into later tests.
            player.getPersistentData().getCompound("PlayerPersisted").remove("SydazaSkirmishCooldown");
        }
    }

    /** A cave room: stone floor, air, stone roof 6 blocks up. */
    private static void cave(BlockPos centre, int r) {
        // Only the floor one below and the roof five above are set; the blocks between are left as
        // they are.
        Terrain.fill(centre.offset(-r, -1, -r), centre.offset(r, -1, r), Blocks.STONE.defaultBlockState());
        Terrain.fill(centre.offset(-r, 5, -r), centre.offset(r, 5, r), Blocks.STONE.defaultBlockState());
    }

    /**
     * Sums the age of every crop in the 16 by 16 grid square that life filled; any block that is
     * not a crop adds nothing.
     */
    private static int grown(BlockPos field) {
        BlockPos corner = new BlockPos(field.getX() & ~15, field.getY(), field.getZ() & ~15);
        int sum = 0;
        for (BlockPos p : BlockPos.betweenClosed(corner, corner.offset(15, 0, 15))) {
            BlockState s = TestGame.level().getBlockState(p);
            if (s.getBlock() instanceof CropBlock crop) sum += crop.getAge(s);
        }
        return sum;
    }

    @Test
    @DisplayName("A geyser sealed by a block over its vent stays dormant, and erupts once it is opened")
    void sealedGeyser() {
        ServerLevel level = TestGame.level();
        BlockPos vent = new BlockPos(701_100, -30, 701_000);
        // Flag 3 both updates neighbours and sends the change to clients; stone under and over the
        // vent seals it before the geyser is set.
        level.setBlock(vent.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(vent.above(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(vent, BiomeBlocks.GEYSER.get().defaultBlockState(), 3);
        boolean erupted = false;
        for (int i = 0; i < 300; i++) {
            TestGame.tick(1);
            // |= keeps erupted true once any of the 300 ticks sees ERUPTING, so even a brief
            // eruption fails the sealed check.
            erupted |= level.getBlockState(vent).getValue(GeyserBlock.ERUPTING);
        }
        assertFalse(erupted, "sealed");
        // Removing the stone over the vent opens it; the second loop stops at the first erupting
        // tick, within 300.
        level.setBlock(vent.above(), Blocks.AIR.defaultBlockState(), 3);
        for (int i = 0; i < 300 && !erupted; i++) {
            TestGame.tick(1);
            erupted = level.getBlockState(vent).getValue(GeyserBlock.ERUPTING);
        }
        assertTrue(erupted, "open again");
    }
}
