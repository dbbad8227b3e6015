package com.sydaza.sydaza.worldgen;

import static com.sydaza.sydaza.worldgen.Terrain.count;
import static com.sydaza.sydaza.worldgen.Terrain.fill;
import static com.sydaza.sydaza.worldgen.Terrain.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.world.structure.WorldStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class WorldgenJobsTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    /** The loot tables of the containers around pos; each must name a table that exists. */
    static Set<String> lootTables(BlockPos pos, int r, int down, int up) {
        ServerLevel level = TestGame.level();
        Set<String> out = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -down, -r), pos.offset(r, up, r))) {
            BlockEntity be = level.getChunkAt(p).getBlockEntity(p);
            if (be instanceof RandomizableContainerBlockEntity c && c.getLootTable() != null) {
                assertNotEquals(LootTable.EMPTY, level.getServer().reloadableRegistries().getLootTable(c.getLootTable()),
                        c.getLootTable() + " exists");
                out.add(c.getLootTable().location().getPath());
            }
        }
        return out;
    }

    private static Optional<BlockPos> sphere(String kind, BlockPos at) {
        ServerLevel level = TestGame.level();
        return GiantOreSphereSavedData.get(level).findNearest(level.dimension(), kind, at).filter(p -> p.closerThan(at, 2));
    }

    private static int entities(Class<? extends net.minecraft.world.entity.Entity> type, BlockPos at, int r) {
        return TestGame.level().getEntitiesOfClass(type, new AABB(at).inflate(r)).size();
    }

    @Test
    @DisplayName("W1 Worldgen features placed with their configuration: spheres, caverns, pit, shrine, temple, bases, lair, villages, camps, ruins, caches")
    void worldgenFeatures() {
        ServerLevel level = TestGame.level();
        ColonySavedData colonies = ColonySavedData.get(level);

        // One giant ore sphere per ore the command knows; the iron one in stone.
        BlockPos iron = new BlockPos(710_000, 10, 710_000);
        fill(iron.offset(-8, -8, -8), iron.offset(8, 8, 8), STONE);
        assertTrue(place("giant_ore_sphere_iron", iron, 1));
        assertTrue(count(iron, 6, 6, 6, s -> s.is(Blocks.IRON_ORE)) > 50, "a ball of iron ore");
        assertTrue(sphere("iron", iron).isPresent(), "recorded as an iron sphere");

        BlockPos cavern = new BlockPos(710_200, -20, 710_000);
        fill(cavern.offset(-10, -10, -10), cavern.offset(10, 10, 10), Blocks.DEEPSLATE.defaultBlockState());
        assertTrue(place("rich_cavern", cavern, 2));
        assertTrue(count(cavern, 8, 8, 8, s -> s.is(Blocks.DEEPSLATE_IRON_ORE) || s.is(Blocks.DEEPSLATE_GOLD_ORE)
                || s.is(Blocks.DEEPSLATE_DIAMOND_ORE)) > 30, "rich in ore");
        assertTrue(sphere("rich_cavern", cavern).isPresent());

        // On the surface: the open pit, the blacksmith shrine, the prospector camp; the sunken temple on a sea floor.
        BlockPos pit = new BlockPos(710_400, 64, 710_000);
        fill(pit.offset(-14, -12, -14), pit.offset(14, -1, 14), STONE);
        assertTrue(place("open_pit", pit, 3));
        assertTrue(level.getBlockState(pit.below(2)).isAir(), "a pit is dug");
        assertTrue(count(pit, 10, 12, 0, s -> s.is(OreBlocks.MINERAI_DE_SPORITE.get()) || s.is(OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE.get())
                || s.is(OreBlocks.MINERAI_DE_SPORITE_ENDORMI.get()) || s.is(OreBlocks.MINERAI_DE_PYRITE_ENDORMI.get())) > 0, "ore at its floor");
        assertTrue(sphere("fosse_ciel_ouvert", pit).isPresent());

        BlockPos shrine = new BlockPos(710_600, 64, 710_000);
        fill(shrine.offset(-4, -2, -4), shrine.offset(4, -1, 4), STONE);
        assertTrue(place("blacksmith_shrine", shrine, 4));
        assertTrue(level.getBlockState(shrine).is(Blocks.ANVIL));
        assertTrue(sphere("blacksmith_shrine", shrine).isPresent());

        BlockPos camp = new BlockPos(710_800, 64, 710_000);
        fill(camp.offset(-4, -4, -4), camp.offset(4, -1, 4), STONE);
        assertTrue(place("prospector_camp", camp, 5));
        assertTrue(level.getBlockState(camp).is(Blocks.CAMPFIRE));
        assertEquals(Set.of("chests/prospector_camp", "chests/prospector_camp_cache"), lootTables(camp, 3, 3, 1));
        assertEquals(1, entities(WanderingTrader.class, camp, 5), "a trader of the camp");
        assertTrue(sphere("prospector_camp", camp).isPresent());

        BlockPos temple = new BlockPos(711_000, 40, 710_000);
        fill(temple.offset(-8, -3, -8), temple.offset(8, -1, 8), Blocks.SAND.defaultBlockState());
        fill(temple.offset(-8, 0, -8), temple.offset(8, 10, 8), Blocks.WATER.defaultBlockState());
        assertTrue(place("sunken_temple", temple, 6));
        assertEquals(Set.of("chests/sunken_temple"), lootTables(temple, 5, 2, 2));
        assertTrue(sphere("temple_englouti", temple).isPresent());

        // Deep in the rock: the Igneen fortress and outpost, the queen's lair, the Mycilian camp, the raided ruins.
        BlockPos fortress = new BlockPos(711_200, -40, 710_000);
        fill(fortress.offset(-18, -3, -18), fortress.offset(18, 14, 18), STONE);
        assertTrue(place("igneen_fortress", fortress, 7));
        assertEquals(Set.of("chests/igneen_fortress"), lootTables(fortress, 14, 1, 6));
        assertTrue(entities(IgneenEntity.class, fortress, 16) > 0, "its garrison");
        assertNotNull(colonies.nearestBase(level, fortress, 2, "fortress"));

        BlockPos outpost = new BlockPos(711_400, -40, 710_000);
        fill(outpost.offset(-12, -3, -12), outpost.offset(12, 10, 12), STONE);
        assertTrue(place("igneen_outpost", outpost, 8));
        assertEquals(Set.of("chests/igneen_outpost"), lootTables(outpost, 10, 1, 6));
        assertTrue(entities(IgneenEntity.class, outpost, 12) > 0);
        assertNotNull(colonies.nearestBase(level, outpost, 2, "outpost"));

        BlockPos lair = new BlockPos(711_600, -30, 710_000);
        fill(lair.offset(-17, -3, -17), lair.offset(17, 14, 17), STONE);
        assertTrue(place("queen_lair", lair, 9));
        assertEquals(Set.of("chests/queen_lair"), lootTables(lair, 15, 1, 6));
        assertTrue(entities(MycilianEntity.class, lair, 16) > 0, "wild guards");
        assertNotNull(colonies.nearestLair(level, lair, 2));

        BlockPos warCamp = new BlockPos(711_800, -30, 710_000);
        fill(warCamp.offset(-12, -3, -12), warCamp.offset(12, 10, 12), STONE);
        assertTrue(place("mycilian_camp", warCamp, 10));
        assertEquals(Set.of("chests/mycilian_camp"), lootTables(warCamp, 10, 1, 6));
        assertTrue(count(warCamp, 10, 1, 8, s -> s.is(StructureContent.PILIER_DE_SPORES.get())) > 0, "its spore-pillar beacon");
        assertNotNull(colonies.nearestBase(level, warCamp, 2, "camp"));

        BlockPos ruins = new BlockPos(712_000, -30, 710_000);
        fill(ruins.offset(-12, -3, -12), ruins.offset(12, 9, 12), STONE);
        assertTrue(place("raid_ruins", ruins, 11));
        assertTrue(level.getBlockState(ruins).is(Blocks.OAK_SIGN), "a sign names the raiders");
        Set<String> ruinsLoot = lootTables(ruins, 10, 1, 4);
        assertTrue(ruinsLoot.contains("chests/ruins_cache_pillards_igneens") || ruinsLoot.contains("chests/ruins_cache_pillards_myciliens"), ruinsLoot.toString());
        assertNotNull(colonies.nearestPoint(level, ruins, 2, "ruins"));

        // The glowing cavern and the magma chamber, and the villages of both peoples.
        BlockPos glow = new BlockPos(712_200, -30, 710_000);
        fill(glow.offset(-18, -6, -18), glow.offset(18, 14, 18), STONE);
        assertTrue(place("glowing_cavern", glow, 12));
        assertTrue(count(glow, 14, 4, 0, s -> s.is(Blocks.MOSS_BLOCK)) > 20, "a mossy floor");
        assertTrue(WorldStructures.get(level).within(level, glow, 2).stream().anyMatch(e -> e.kind().equals("caverne_lumineuse")));

        BlockPos magma = new BlockPos(712_400, -30, 710_000);
        fill(magma.offset(-18, -6, -18), magma.offset(18, 14, 18), STONE);
        assertTrue(place("chambre_de_magma", magma, 13));
        assertTrue(count(magma, 14, 4, 10, s -> s.is(Blocks.BASALT) || s.is(Blocks.MAGMA_BLOCK)) > 20, "basalt and magma");
        assertTrue(WorldStructures.get(level).within(level, magma, 2).stream().anyMatch(e -> e.kind().equals("chambre_de_magma")));

        for (Faction people : Faction.values()) {
            BlockPos village = new BlockPos(people == Faction.MYCILIAN ? 712_600 : 712_800, -30, 710_000);
            fill(village.offset(-22, -8, -22), village.offset(22, 30, 22), STONE);
            assertTrue(place(people == Faction.MYCILIAN ? "mycilian_village" : "igneen_village", village, 14));
            ColonySavedData.Colony colony = colonies.nearest(level, village, 30, people);
            boolean ruined = WorldStructures.get(level).within(level, village, 30).stream().anyMatch(e -> e.kind().startsWith("ruines_"));
            assertTrue(colony != null || ruined, people + " village: a colony, or ruins");
            if (colony != null) assertTrue(entities(MycilianEntity.class, village, 24) > 0, "with colonists");
        }

        // A cache sealed in the rock.
        BlockPos cache = new BlockPos(713_000, -10, 710_000);
        fill(cache.offset(-4, -4, -4), cache.offset(4, 5, 4), STONE);
        assertTrue(place("cave_cache", cache, 15));
        assertEquals(Set.of("chests/cave_cache"), lootTables(cache, 1, 0, 0));
        assertNotNull(colonies.nearestPoint(level, cache, 2, "cache"));
        assertFalse(level.getBlockState(cache.above()).isSolid(), "a hollow above the chest");
    }
}
