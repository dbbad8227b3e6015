/*
 * Exercises the mod's world generation in the running test game. Terrain.place places each
 * configured feature as chunk generation would, on ground filled by hand at coordinates hundreds
 * of blocks apart so their records do not mix. The tests then check the blocks, loot tables,
 * entities and saved-data records each feature leaves. A second test plays through the gameplay
 * tied to those structures: a beacon broken at a war camp, a survivor rescued, a ledger and
 * compass used, a pit skirmish and lava fishing. It changes the player's reputation, inventory,
 * mode and position and restores them in a finally block. A third test checks that a config switch
 * and the camp spacing rule stop placement.
 */
package com.sydaza.sydaza.worldgen;

import static com.sydaza.sydaza.worldgen.Terrain.count;
import static com.sydaza.sydaza.worldgen.Terrain.fill;
import static com.sydaza.sydaza.worldgen.Terrain.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.LavaBobberEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.world.structure.WorldStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class WorldgenJobsTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    /**
     * Looks up the nearest recorded site of this kind and keeps it only if it lies strictly less
     * than 2 blocks from the given position. This ties the record to the feature just placed
     * rather than to one from an earlier run.
     */
    private static Optional<BlockPos> sphere(String kind, BlockPos at) {
        ServerLevel level = TestGame.level();
        return GiantOreSphereSavedData.get(level).findNearest(level.dimension(), kind, at).filter(p -> p.closerThan(at, 2));
    }

    /**
     * The box is the one-block cell at the position grown by r on every side, so r = 5 covers an
     * 11 × 11 × 11 region.
     */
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
        // Each feature gets its own ground first. Without it the feature would have nothing to cut
        // into or sit on.
        fill(iron.offset(-8, -8, -8), iron.offset(8, 8, 8), STONE);
        assertTrue(place("giant_ore_sphere_iron", iron, 1));
        // The count box is 13 × 13 × 13 = 2197 blocks, and more than 50 iron ore among them shows
        // a ball was placed.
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
        // The fill covered 1 to 12 blocks below the pit origin, so air two blocks down can only
        // come from digging.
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
        // Set equality means both tables appear and no other loot table was placed near the camp.
        assertEquals(Set.of("chests/prospector_camp", "chests/prospector_camp_cache"), Scene.lootTables(camp, 3, 3, 1));
        assertEquals(1, entities(WanderingTrader.class, camp, 5), "a trader of the camp");
        assertTrue(sphere("prospector_camp", camp).isPresent());

        BlockPos temple = new BlockPos(711_000, 40, 710_000);
        // A sand bed with an 11-high water column above it stands in for a sea floor.
        fill(temple.offset(-8, -3, -8), temple.offset(8, -1, 8), Blocks.SAND.defaultBlockState());
        fill(temple.offset(-8, 0, -8), temple.offset(8, 10, 8), Blocks.WATER.defaultBlockState());
        assertTrue(place("sunken_temple", temple, 6));
        assertEquals(Set.of("chests/sunken_temple"), Scene.lootTables(temple, 5, 2, 2));
        assertTrue(sphere("temple_englouti", temple).isPresent());

        // Deep in the rock: the Igneen fortress and outpost, the queen's lair, the Mycilian camp, the raided ruins.
        BlockPos fortress = new BlockPos(711_200, -40, 710_000);
        fill(fortress.offset(-18, -3, -18), fortress.offset(18, 14, 18), STONE);
        assertTrue(place("igneen_fortress", fortress, 7));
        assertEquals(Set.of("chests/igneen_fortress"), Scene.lootTables(fortress, 14, 1, 6));
        assertTrue(entities(IgneenEntity.class, fortress, 16) > 0, "its garrison");
        // The two loops step −8 then 8 on each axis, giving four tower corners. Each archer spot
        // is offset one block east and 7 up, for example (−7, 7, −8) and (9, 7, 8), and needs two
        // air blocks to stand in.
        for (int sx = -8; sx <= 8; sx += 16) {
            for (int sz = -8; sz <= 8; sz += 16) {
                BlockPos archer = fortress.offset(sx + 1, 7, sz);
                assertTrue(level.getBlockState(archer).isAir() && level.getBlockState(archer.above()).isAir(), "a tower archer stands in the open");
            }
        }
        // Placement must also register the fortress as a base within 2 blocks of its origin.
        assertNotNull(colonies.nearestBase(level, fortress, 2, "fortress"));

        BlockPos outpost = new BlockPos(711_400, -40, 710_000);
        fill(outpost.offset(-12, -3, -12), outpost.offset(12, 10, 12), STONE);
        assertTrue(place("igneen_outpost", outpost, 8));
        assertEquals(Set.of("chests/igneen_outpost"), Scene.lootTables(outpost, 10, 1, 6));
        assertTrue(entities(IgneenEntity.class, outpost, 12) > 0);
        assertNotNull(colonies.nearestBase(level, outpost, 2, "outpost"));

        BlockPos lair = new BlockPos(711_600, -30, 710_000);
        fill(lair.offset(-17, -3, -17), lair.offset(17, 14, 17), STONE);
        assertTrue(place("queen_lair", lair, 9));
        assertEquals(Set.of("chests/queen_lair"), Scene.lootTables(lair, 15, 1, 6));
        assertTrue(entities(MycilianEntity.class, lair, 16) > 0, "wild guards");
        assertNotNull(colonies.nearestLair(level, lair, 2));

        BlockPos warCamp = new BlockPos(711_800, -30, 710_000);
        fill(warCamp.offset(-12, -3, -12), warCamp.offset(12, 10, 12), STONE);
        assertTrue(place("mycilian_camp", warCamp, 10));
        assertEquals(Set.of("chests/mycilian_camp"), Scene.lootTables(warCamp, 10, 1, 6));
        assertTrue(count(warCamp, 10, 1, 8, s -> s.is(StructureContent.PILIER_DE_SPORES.get())) > 0, "its spore-pillar beacon");
        assertNotNull(colonies.nearestBase(level, warCamp, 2, "camp"));

        BlockPos ruins = new BlockPos(712_000, -30, 710_000);
        fill(ruins.offset(-12, -3, -12), ruins.offset(12, 9, 12), STONE);
        assertTrue(place("raid_ruins", ruins, 11));
        assertTrue(level.getBlockState(ruins).is(Blocks.OAK_SIGN), "a sign names the raiders");
        Set<String> ruinsLoot = Scene.lootTables(ruins, 10, 1, 4);
        // Either people's cache is accepted, since the ruins may name either raider.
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

        // Villages of the two peoples sit 200 blocks apart, and both are placed with the same
        // seed.
        for (Faction people : Faction.values()) {
            BlockPos village = new BlockPos(people == Faction.MYCILIAN ? 712_600 : 712_800, -30, 710_000);
            fill(village.offset(-22, -8, -22), village.offset(22, 30, 22), STONE);
            assertTrue(place(people == Faction.MYCILIAN ? "mycilian_village" : "igneen_village", village, 14));
            ColonySavedData.Colony colony = colonies.nearest(level, village, 30, people);
            boolean ruined = WorldStructures.get(level).within(level, village, 30).stream().anyMatch(e -> e.kind().startsWith("ruines_"));
            // A village counts as placed if it left either a colony of its people within 30 blocks
            // or a record whose kind starts with "ruines_".
            assertTrue(colony != null || ruined, people + " village: a colony, or ruins");
            if (colony != null) assertTrue(entities(MycilianEntity.class, village, 24) > 0, "with colonists");
        }

        // A cache sealed in the rock.
        BlockPos cache = new BlockPos(713_000, -10, 710_000);
        fill(cache.offset(-4, -4, -4), cache.offset(4, 5, 4), STONE);
        assertTrue(place("cave_cache", cache, 15));
        assertEquals(Set.of("chests/cave_cache"), Scene.lootTables(cache, 1, 0, 0));
        assertNotNull(colonies.nearestPoint(level, cache, 2, "cache"));
        // The chest's cell must have a non-solid block above it.
        assertFalse(level.getBlockState(cache.above()).isSolid(), "a hollow above the chest");
    }

    @Test
    @DisplayName("W2 War camp beacon broken, pit skirmish, ruins survivor rescued, raider ledger and meteor compass used, abyss lure worn while fishing")
    void structureGameplay() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        Vec3 start = player.position();
        GameType mode = player.gameMode.getGameModeForPlayer();
        // Allegiance, both reputations and copies of every inventory slot are saved here for the
        // finally block to restore.
        Faction allegiance = FactionData.allegiance(player);
        int[] reputation = {FactionData.reputation(player, Faction.MYCILIAN), FactionData.reputation(player, Faction.IGNEEN)};
        List<ItemStack> inventory = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) inventory.add(player.getInventory().getItem(i).copy());
        ColonySavedData colonies = ColonySavedData.get(level);
        // An Igneen colony 100 blocks east of the war camp gives the broken beacon a colony to
        // protect.
        ColonySavedData.Colony igneens = new ColonySavedData.Colony(new BlockPos(715_100, -30, 715_000), "hameau", Long.MAX_VALUE);
        igneens.faction = Faction.IGNEEN;
        colonies.add(igneens);
        player.setGameMode(GameType.CREATIVE);
        try {
            // A Mycilian war camp: the player breaks its spore-pillar beacon; the Igneen colony nearby is spared its raids.
            BlockPos camp = new BlockPos(715_000, -30, 715_000);
            fill(camp.offset(-12, -3, -12), camp.offset(12, 10, 12), STONE);
            assertTrue(place("mycilian_camp", camp, 1));
            // The stream reuses one mutable position, so the match is made immutable before the
            // stream moves on.
            BlockPos beacon = BlockPos.betweenClosedStream(camp.offset(-10, -1, -10), camp.offset(10, 8, 10))
                    .filter(p -> level.getBlockState(p).is(StructureContent.PILIER_DE_SPORES.get())).findFirst().orElseThrow().immutable();
            player.teleportTo(level, beacon.getX() + 0.5, beacon.getY(), beacon.getZ() + 1.5, 0f, 0f);
            int before = FactionData.reputation(player, Faction.IGNEEN);
            TestGame.output();
            player.gameMode.destroyBlock(beacon);
            assertTrue(WarCamps.armyHeldBack(level, igneens), "the Igneen colony's enemies are held back");
            // Breaking the beacon must raise the Igneen reputation by exactly WarCamps.REPUTATION.
            assertEquals(before + WarCamps.REPUTATION, FactionData.reputation(player, Faction.IGNEEN));
            assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(beacon).inflate(2),
                    e -> e.getItem().is(StructureContent.ORDRES_DE_RAID_MYCILIENS.get())).isEmpty(), "the raid orders drop");
            // Output was drained just before the break, so exactly two lines remain, one for the
            // broken camp and one for the held-back colony.
            assertEquals(2, TestGame.output().size(), "the camp broken, the colony held back");

            // Raided ruins near the camp: the culprit's cache holds a ledger that maps the camp; a survivor comes home.
            MycilianEntity survivor = null;
            BlockPos ledgerRuins = null;
            // Ruins are placed one by one, with seeds 40 upward, on a grid four wide and 70 blocks
            // apart, until one holds a tagged survivor or 15 are placed. For example, i = 5 lands
            // at (715_140, 715_140). Only the first ruins are kept for the ledger search.
            for (int i = 0; i < 15 && survivor == null; i++) {
                BlockPos ruins = new BlockPos(715_000 + 70 * (i % 4 + 1), -30, 715_000 + 70 * (i / 4 + 1));
                fill(ruins.offset(-12, -3, -12), ruins.offset(12, 9, 12), STONE);
                assertTrue(place("raid_ruins", ruins, 40 + i));
                if (ledgerRuins == null) ledgerRuins = ruins;
                survivor = level.getEntitiesOfClass(MycilianEntity.class, new AABB(ruins).inflate(12), m -> m.getTags().contains(RuinsSurvivors.TAG))
                        .stream().findFirst().orElse(null);
            }
            RandomizableContainerBlockEntity cache = null;
            // Scans the first ruins for a container whose loot table is the Mycilian raiders'
            // cache. If several match, the last one found is kept.
            for (BlockPos p : BlockPos.betweenClosed(ledgerRuins.offset(-10, -1, -10), ledgerRuins.offset(10, 4, 10)))
                if (level.getChunkAt(p).getBlockEntity(p) instanceof RandomizableContainerBlockEntity c && c.getLootTable() != null
                        && c.getLootTable().location().getPath().equals("chests/ruins_cache_pillards_myciliens")) cache = c;
            assertNotNull(cache, "the Mycilian raiders' cache");
            // Filling the container from its loot table makes the ledger appear among its items.
            cache.unpackLootTable(player);
            ItemStack ledger = ItemStack.EMPTY;
            for (int i = 0; i < cache.getContainerSize(); i++) if (cache.getItem(i).is(StructureContent.REGISTRE_DES_PILLARDS.get())) ledger = cache.getItem(i);
            assertEquals(Faction.MYCILIAN, RaiderLedgerItem.culprit(ledger), "a ledger naming the culprit");
            player.setGameMode(GameType.SURVIVAL);
            // A copy of the ledger is used in survival mode. The main hand is then expected to
            // hold a filled map.
            TestGame.useItem(ledger.copy());
            player.setGameMode(GameType.CREATIVE);
            assertTrue(player.getMainHandItem().is(Items.FILLED_MAP), "the ledger becomes a map to their camp");

            assertNotNull(survivor, "a survivor in the ruins");
            Faction home = survivor.getFaction();
            // An Igneen survivor goes home to the colony set up above. Any other faction gets a
            // new colony 400 blocks south, which is removed again after the check.
            ColonySavedData.Colony colony = home == Faction.IGNEEN ? igneens : new ColonySavedData.Colony(new BlockPos(715_000, -30, 715_400), "hameau", Long.MAX_VALUE);
            if (colony != igneens) { colony.faction = home; colonies.add(colony); }
            player.teleportTo(level, survivor.getX(), survivor.getY(), survivor.getZ() + 1, 0f, 0f);
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Talking to the survivor with an empty hand sets off the rescue. Moving both player
            // and survivor beside the colony centre then lets the arrival count within ten ticks.
            player.interactOn(survivor, net.minecraft.world.InteractionHand.MAIN_HAND);
            int beforeHome = FactionData.reputation(player, home);
            player.teleportTo(level, colony.center.getX() + 0.5, colony.center.getY(), colony.center.getZ() + 0.5, 0f, 0f);
            survivor.moveTo(colony.center.getX() + 2.5, colony.center.getY(), colony.center.getZ() + 0.5);
            TestGame.tick(10);
            assertTrue(survivor.isRemoved(), "the survivor is home");
            assertEquals(beforeHome + RuinsSurvivors.REPUTATION, FactionData.reputation(player, home));
            assertTrue(Scene.done("quetes/sauveteur"));
            // The advancement is revoked so that the next run must earn it again.
            Scene.revoke("quetes/sauveteur");
            if (colony != igneens) colonies.remove(colony);

            // An open pit: when the player comes near, a Mycilian prospector and an Igneen raider fight over it.
            BlockPos pit = new BlockPos(716_000, 64, 715_000);
            fill(pit.offset(-14, -12, -14), pit.offset(14, -1, 14), STONE);
            assertTrue(place("open_pit", pit, 2));
            player.setGameMode(GameType.SURVIVAL);
            // The player arrives in survival mode, 12 blocks east of the pit centre, to bring on
            // the skirmish.
            player.teleportTo(level, pit.getX() + 12.5, pit.getY(), pit.getZ() + 0.5, 0f, 0f);
            List<MycilianEntity> miners = List.of();
            // Polls every 40 ticks, at most ten times, for a miner carrying the skirmish tag
            // within 20 blocks of the pit.
            for (int i = 0; i < 10 && miners.isEmpty(); i++) {
                TestGame.tick(40);
                miners = level.getEntitiesOfClass(MycilianEntity.class, new AABB(pit).inflate(20), m -> m.getTags().contains(PitSkirmish.TAG));
            }
            List<IgneenEntity> raiders = level.getEntitiesOfClass(IgneenEntity.class, new AABB(pit).inflate(20), m -> m.getTags().contains(PitSkirmish.TAG));
            assertEquals(1, miners.size());
            assertEquals(1, raiders.size());
            assertEquals(raiders.getFirst(), miners.getFirst().getTarget(), "they fight");
            player.setGameMode(GameType.CREATIVE);
            int mycilian = FactionData.reputation(player, Faction.MYCILIAN);
            // The damage comes from a player attack, so the kill is credited to the player. A
            // thousand points ensures the raider dies.
            raiders.getFirst().hurt(level.damageSources().playerAttack(player), 1000f);
            // (on top of what any Igneen killed is worth to them)
            assertTrue(FactionData.reputation(player, Faction.MYCILIAN) >= mycilian + PitSkirmish.REPUTATION, "killing the raider pleases the Mycilians");
            // The miner is discarded so it does not stay in the world for later tests.
            miners.getFirst().discard();

            // The meteor compass carried near a meteor temple points at it.
            BlockPos temple = new BlockPos(716_400, 64, 715_000);
            fill(temple.offset(-12, -4, -12), temple.offset(12, -1, 12), STONE);
            assertTrue(place("temple_meteorique", temple, 3));
            ItemStack compass = new ItemStack(StructureContent.BOUSSOLE_METEORIQUE.get());
            // The compass is placed in inventory slot 9, outside the hotbar, so it is carried
            // rather than held.
            player.getInventory().setItem(9, compass);
            player.teleportTo(level, temple.getX() + 30.5, temple.getY(), temple.getZ() + 0.5, 0f, 0f);
            TestGame.tick(61);
            GlobalPos target = MeteorCompassItem.target(player.getInventory().getItem(9));
            assertNotNull(target);
            // The target must lie within 2 blocks of the temple origin, which the player stands 30
            // blocks east of.
            assertTrue(target.pos().closerThan(temple, 2), "the compass points at the temple: " + target);

            // Lava fishing with the abyss lure in the off hand: each catch wears the lure.
            BlockPos lava = new BlockPos(716_800, 40, 715_000);
            // A stone floor below and a stone ring at the same height hold a single lava block in
            // its middle.
            fill(lava.offset(-3, -1, -3), lava.offset(3, -1, 3), STONE);
            fill(lava.offset(-3, 0, -3), lava.offset(3, 0, 3), STONE);
            level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
            ItemStack lure = new ItemStack(StructureContent.LEURRE_DES_ABYSSES.get());
            player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, lure);
            // The player stands 1.5 blocks north of the lava, looking 40 degrees down, so the cast
            // lands in it.
            player.teleportTo(level, lava.getX() + 0.5, lava.getY() + 1, lava.getZ() - 1.5, 0f, 40f);
            ItemStack rod = new ItemStack(ModItems.EMBER_ROD.get());
            player.setGameMode(GameType.SURVIVAL);
            int catches = 0;
            for (int cast = 0; cast < 2; cast++) {
                TestGame.useItem(rod);
                LavaBobberEntity bobber = level.getEntitiesOfClass(LavaBobberEntity.class, new AABB(lava).inflate(2)).getFirst();
                double surface = bobber.getY();
                // Waits up to 220 ticks for the bobber to dip 0.15 below where it first settled,
                // which marks a bite.
                for (int t = 0; t < 220 && bobber.getY() > surface - 0.15; t++) TestGame.tick(1);
                int held = player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();
                TestGame.useItem(rod);
                // A cast counts as a catch only if reeling in raised the total item count in the
                // main inventory.
                if (player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum() > held) catches++;
            }
            assertEquals(2, catches, "two catches reeled in");
            // Two catches must leave the off-hand lure with damage 2, one point each.
            assertEquals(2, player.getOffhandItem().getDamageValue(), "the lure wore once a catch");
        } finally {
            // Everything changed above is undone, including the added colony, the inventory, the
            // reputations and the mode.
            colonies.remove(igneens);
            player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, ItemStack.EMPTY);
            for (int i = 0; i < inventory.size(); i++) player.getInventory().setItem(i, inventory.get(i));
            FactionData.setAllegiance(player, allegiance);
            FactionData.setReputation(player, Faction.MYCILIAN, reputation[0]);
            FactionData.setReputation(player, Faction.IGNEEN, reputation[1]);
            player.setGameMode(mode);
            player.teleportTo(level, start.x, start.y, start.z, 0f, 0f);
        }
    }

    @Test
    @DisplayName("Worldgen guards: a feature switched off in the config is not placed; a second camp too near the first is refused")
    void switchesAndSpacing() {
        ServerLevel level = TestGame.level();
        BlockPos sphere = new BlockPos(718_000, 10, 718_000);
        fill(sphere.offset(-8, -8, -8), sphere.offset(8, 8, 8), STONE);
        boolean on = SydazaConfig.INSTANCE.genGiantOreSpheres.get();
        // The switch is restored in the finally block before the assertions below it, so a failed
        // check cannot leave generation off.
        SydazaConfig.INSTANCE.genGiantOreSpheres.set(false);
        try {
            // With the switch off, placement must report false and leave no gold ore and no record
            // behind.
            assertFalse(place("giant_ore_sphere_gold", sphere, 1));
        } finally {
            SydazaConfig.INSTANCE.genGiantOreSpheres.set(on);
        }
        assertEquals(0, count(sphere, 6, 6, 6, s -> s.is(Blocks.GOLD_ORE)));
        assertTrue(sphere("gold", sphere).isEmpty());

        BlockPos first = new BlockPos(718_200, -30, 718_000), second = first.east(40);
        // One fill covers the ground for both camps, which stand 40 blocks apart on the east axis.
        fill(first.offset(-12, -3, -12), second.offset(12, 10, 12), STONE);
        assertTrue(place("mycilian_camp", first, 2));
        // The second camp is refused, so no base may be recorded near its origin either.
        assertFalse(place("mycilian_camp", second, 3), "camps keep 50 blocks apart");
        assertEquals(null, ColonySavedData.get(level).nearestBase(level, second, 2, "camp"));
    }
}
