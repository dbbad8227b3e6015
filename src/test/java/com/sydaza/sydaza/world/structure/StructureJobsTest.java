/*
 * Places each of the mod's structures by name into stone laid down first, then checks what
 * appeared: blocks, chest loot tables, entities, entries in the world structure registry and
 * discovery advancements. Every test shares one test player. The BeforeEach and AfterEach methods
 * save and restore that player's position and game mode. Tests that change allegiance, reputation
 * or the inventory snapshot those values and restore them in finally. The first test covers
 * placement. The second walks through taking an outpost with a standard, paying a bridge toll,
 * hearing a nomad rumour and having the final sanctum located. The third checks how outposts and
 * bridge guards refuse a player or let one pass.
 */
package com.sydaza.sydaza.world.structure;

import static com.sydaza.sydaza.worldgen.Terrain.fill;
import static com.sydaza.sydaza.worldgen.Terrain.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.NomadEntity;
import com.sydaza.sydaza.worldgen.Terrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class StructureJobsTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private Vec3 start;
    private GameType mode;

    @BeforeEach
    void keep() {
        // Position and game mode are saved before each test, because every test teleports the
        // player and switches to creative.
        start = TestGame.player().position();
        mode = TestGame.player().gameMode.getGameModeForPlayer();
        // Drains any output left by earlier tests so that assertions see only new lines.
        TestGame.output();
    }

    @AfterEach
    void putBack() {
        TestGame.player().setGameMode(mode);
        TestGame.player().teleportTo(TestGame.level(), start.x, start.y, start.z, 0f, 0f);
    }

    /**
     * Lists the kind of every registry entry within radius r of pos; a kind can appear more than
     * once.
     */
    static List<String> kindsNear(BlockPos pos, double r) {
        List<String> out = new ArrayList<>();
        for (WorldStructures.Entry e : WorldStructures.get(TestGame.level()).within(TestGame.level(), pos, r)) out.add(e.kind());
        return out;
    }

    /** The player walks up to the structure: within 40 ticks it is discovered. */
    private static void discover(BlockPos at, String kind) {
        ServerPlayer player = TestGame.player();
        player.teleportTo(TestGame.level(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 0f, 0f);
        // Running 41 ticks covers a full 40-tick window whatever phase the discovery check is in.
        TestGame.tick(41);
        assertTrue(Scene.done("monde/" + kind), kind + " discovered");
        // The advancement is revoked so that later runs can earn it again.
        Scene.revoke("monde/" + kind);
    }

    @Test
    @DisplayName("H9 Structure features placed in rock or on the surface: their blocks, chests, people, records and discovery")
    void structures() {
        ServerLevel level = TestGame.level();
        TestGame.player().setGameMode(GameType.CREATIVE);

        BlockPos mine = new BlockPos(705_000, 0, 705_000);
        // The mine is placed inside a solid stone block 37 wide and 17 high, so its galleries have
        // rock to cut through.
        fill(mine.offset(-18, -6, -18), mine.offset(18, 10, 18), STONE);
        assertTrue(place("mine_abandonnee", mine, 11));
        assertTrue(Terrain.count(mine, 14, 0, 0, s -> s.is(com.sydaza.sydaza.decor.DecorBlocks.MINE_RAIL.get())) > 10, "rails along the galleries");
        // Exactly one chest loot table may appear in the box, and it must be the mine's own.
        assertEquals(Set.of("chests/mine_abandonnee"), Scene.lootTables(mine, 16, 16, 16));
        assertFalse(level.getEntitiesOfClass(com.sydaza.sydaza.decor.OreCartEntity.class, new AABB(mine).inflate(16)).isEmpty(), "parked ore carts");
        assertTrue(kindsNear(mine, 2).contains("mine_abandonnee"));
        discover(mine, "mine_abandonnee");

        for (String people : List.of("mycilien", "igneen")) {
            // The two peoples get outposts 200 blocks apart so that their boxes never overlap.
            BlockPos outpost = new BlockPos(people.equals("mycilien") ? 705_200 : 705_400, -20, 705_000);
            fill(outpost.offset(-14, -3, -14), outpost.offset(14, 17, 14), STONE);
            assertTrue(place("avant_poste_" + people, outpost, 12));
            assertEquals(Set.of("chests/avant_poste_" + people), Scene.lootTables(outpost, 12, 12, 12));
            Outposts.Outpost o = Outposts.get(level).at(level, outpost, 2);
            assertEquals(people, o.owner().id, "registered as an outpost of its people");
            // Three living guards must stand at each new outpost.
            assertEquals(3, Outposts.garrisonAlive(level, o), "its garrison stands");
            // The registry records the kind without the people's suffix, so both outposts share
            // the kind avant_poste.
            assertTrue(kindsNear(outpost, 2).contains("avant_poste"));
        }

        BlockPos temple = new BlockPos(705_600, 64, 705_000);
        // The temple is a surface structure: only a stone slab from one to four blocks below it is
        // filled, and the space above stays open.
        fill(temple.offset(-12, -4, -12), temple.offset(12, -1, 12), STONE);
        assertTrue(place("temple_meteorique", temple, 13));
        assertEquals(Set.of("chests/temple_meteorique"), Scene.lootTables(temple, 10, 10, 10));
        assertTrue(kindsNear(temple, 2).contains("temple_meteorique"));

        // A square pit: the bridge spans it between two ledges.
        BlockPos bridge = new BlockPos(705_800, 31, 705_000);
        fill(bridge.offset(-12, -11, -12), bridge.offset(12, -1, 12), STONE);
        // The centre is hollowed into a 9 by 9 pit, 11 deep, leaving stone ledges on every side.
        fill(bridge.offset(-4, -11, -4), bridge.offset(4, -1, 4), Blocks.AIR.defaultBlockState());
        assertTrue(place("pont_de_corde", bridge, 14));
        // The block just below the bridge point lies inside the carved pit, so it can only be
        // solid if a deck was built there.
        assertFalse(level.getBlockState(bridge.below()).isAir(), "a deck over the void");
        assertTrue(kindsNear(bridge, 3).contains("pont_de_corde"));

        BlockPos relay = new BlockPos(706_000, 71, 705_000);
        // The relay gets 40 blocks of stone beneath it and nothing above.
        fill(relay.offset(-18, -40, -18), relay.offset(18, -1, 18), STONE);
        assertTrue(place("relais_de_nomades", relay, 15));
        // containsAll allows other loot tables besides the chest and the barrel.
        assertTrue(Scene.lootTables(relay, 16, 16, 16).containsAll(Set.of("chests/relais_de_nomades", "chests/relais_de_nomades_tonneau")));
        assertTrue(kindsNear(relay, 3).contains("relais_de_nomades"));

        BlockPos maze = new BlockPos(706_200, -45, 705_000);
        fill(maze.offset(-22, -4, -22), maze.offset(22, 8, 22), STONE);
        assertTrue(place("labyrinthe_du_ver", maze, 16));
        assertEquals(Set.of("chests/labyrinthe_du_ver"), Scene.lootTables(maze, 20, 20, 20));
        assertTrue(kindsNear(maze, 2).contains("labyrinthe_du_ver"));

        BlockPos sanctum = new BlockPos(706_400, -40, 705_000);
        fill(sanctum.offset(-18, -3, -18), sanctum.offset(18, 16, 18), STONE);
        assertTrue(place("sanctuaire_de_l_ancien", sanctum, 17));
        assertEquals(Set.of("chests/sanctuaire_de_l_ancien"), Scene.lootTables(sanctum, 16, 16, 16));
        assertTrue(kindsNear(sanctum, 2).contains("sanctuaire_de_l_ancien"));
        discover(sanctum, "sanctuaire_de_l_ancien");

        // A Mycilian village deep under a surface: in some villages a giant well climbs to the surface.
        boolean well = false;
        // Only some villages get a giant well, so up to ten seeds are tried, 200 blocks apart, and
        // the loop stops at the first well.
        for (int seed = 0; seed < 10 && !well; seed++) {
            BlockPos village = new BlockPos(706_600 + seed * 200, -30, 705_000);
            fill(village.offset(-22, -8, -22), village.offset(22, 30, 22), STONE);
            // A failed placement is skipped; the well is searched for within 40 blocks because it
            // can rise far above the village centre.
            if (place("mycilian_village", village, seed)) well = kindsNear(village, 40).contains("puits_geant");
        }
        assertTrue(well, "a giant well was dug");
    }

    /** The player right-clicks a face of the block with the stack in hand. */
    private static void use(ItemStack stack, BlockPos pos) {
        ServerPlayer player = TestGame.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit lands on the centre of the block's top face with the UP direction, so an item
        // placed this way lands on the block above pos.
        player.gameMode.useItemOn(player, TestGame.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    @Test
    @DisplayName("H10 An outpost taken with a standard, a bridge guard's toll, nomad merchants and their rumours, the final sanctum located")
    void outpostsBridgesNomads() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        player.setGameMode(GameType.CREATIVE);
        // Allegiance, Mycilian reputation and a copy of every inventory slot are saved for the
        // finally block.
        Faction allegiance = FactionData.allegiance(player);
        int repMycilian = FactionData.reputation(player, Faction.MYCILIAN);
        List<ItemStack> inventory = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) inventory.add(player.getInventory().getItem(i).copy());
        try {
            // An Igneen outpost; the player, sworn to the Mycilians, raises their standard on its roof.
            BlockPos post = new BlockPos(707_000, -20, 707_000);
            fill(post.offset(-14, -3, -14), post.offset(14, 17, 14), STONE);
            assertTrue(place("avant_poste_igneen", post, 21));
            Outposts.Outpost o = Outposts.get(level).at(level, post, 2);
            FactionData.setAllegiance(player, Faction.MYCILIAN);
            // The roof point is offset from the outpost's top, and the standard is placed on the
            // block above it.
            BlockPos roof = o.top().offset(-1, -1, 0);
            player.teleportTo(level, roof.getX() + 0.5, roof.getY() + 1, roof.getZ() + 2.5, 0f, 0f);
            TestGame.output();
            use(new ItemStack(DecorBlocks.MYCILIAN_STANDARD.get()), roof);
            // The first attempt must fail while the garrison lives: no standard appears and the
            // Igneen still own the outpost.
            assertFalse(level.getBlockState(roof.above()).is(DecorBlocks.MYCILIAN_STANDARD.get()), "the garrison holds the roof");
            assertEquals(Faction.IGNEEN, o.owner());
            // Every mob tagged as a guard within 20 blocks takes 1000 damage from a player attack.
            for (Mob guard : level.getEntitiesOfClass(Mob.class, new AABB(post).inflate(20), m -> m.getTags().contains(Outposts.GUARD_TAG)))
                guard.hurt(level.damageSources().playerAttack(player), 1000f);
            // One tick lets the server process the guards' deaths before the second attempt.
            TestGame.tick(1);
            int before = FactionData.reputation(player, Faction.MYCILIAN);
            use(new ItemStack(DecorBlocks.MYCILIAN_STANDARD.get()), roof);
            assertEquals(Faction.MYCILIAN, o.owner(), "the outpost is taken");
            // Taking the outpost must raise Mycilian reputation by exactly CAPTURE_REPUTATION over
            // the value read just before.
            assertEquals(before + Outposts.CAPTURE_REPUTATION, FactionData.reputation(player, Faction.MYCILIAN));
            assertTrue(Scene.done("monde/conquerant"));
            assertTrue(player.getInventory().items.stream().anyMatch(st -> st.is(Items.WRITTEN_BOOK)), "with the outposts' journal");
            // After the capture a fresh garrison of three stands for the new owner.
            assertEquals(3, Outposts.garrisonAlive(level, o), "a new garrison of the taker");
            // The advancement, the journal record, the allegiance and the reputation are reset so
            // that the following sections start clean.
            Scene.revoke("monde/conquerant");
            player.getPersistentData().remove("sydaza_outpost_journal");
            FactionData.setAllegiance(player, allegiance);
            FactionData.setReputation(player, Faction.MYCILIAN, repMycilian);

            // A rope bridge with its guards: one coin of their people buys a day's passage.
            Mob guard = null;
            // Not every bridge gets guards, so up to 30 seeds are tried, 60 blocks apart along z;
            // the result of place is ignored and only a guard's presence ends the loop.
            for (int seed = 0; seed < 30 && guard == null; seed++) {
                BlockPos bridge = new BlockPos(707_300, 31, 707_000 + seed * 60);
                fill(bridge.offset(-12, -11, -12), bridge.offset(12, -1, 12), STONE);
                fill(bridge.offset(-4, -11, -4), bridge.offset(4, -1, 4), Blocks.AIR.defaultBlockState());
                place("pont_de_corde", bridge, seed);
                guard = level.getEntitiesOfClass(Mob.class, new AABB(bridge).inflate(16), m -> m.getTags().contains(BridgeGuards.TAG))
                        .stream().findFirst().orElse(null);
            }
            assertTrue(guard != null, "a guarded bridge");
            // The guard's faction decides which people's coin pays the toll.
            Faction people = ((MycilianEntity) guard).getFaction();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.teleportTo(level, guard.getX() + 1, guard.getY(), guard.getZ(), 0f, 0f);
            TestGame.output();
            // With an empty hand the guard names the toll; with a coin in hand the coin is taken;
            // a third interaction meets an already-paid reply.
            player.interactOn(guard, InteractionHand.MAIN_HAND);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Currency.coin(people)));
            player.interactOn(guard, InteractionHand.MAIN_HAND);
            assertTrue(player.getMainHandItem().isEmpty(), "the coin is paid");
            player.interactOn(guard, InteractionHand.MAIN_HAND);
            // The three action bar lines must come in exactly this order: toll with an amount of
            // one coin, thanks, then paid.
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.bridge.toll", Currency.amount(people, 1)).getString(),
                    "[action bar] " + Component.translatable("message.sydaza.bridge.thanks").getString(),
                    "[action bar] " + Component.translatable("message.sydaza.bridge.paid").getString()), TestGame.output());
            // The toll record is removed so the passage bought here does not carry into other
            // tests.
            player.getPersistentData().remove("sydaza_bridge_tolls");

            // A nomad relay: merchants come when the player does; one tells of the mine to the east.
            BlockPos mine = new BlockPos(708_300, 0, 707_000);
            // The mine is placed 300 blocks east of the relays, which gives a rumour at least one
            // structure to point to.
            fill(mine.offset(-18, -6, -18), mine.offset(18, 10, 18), STONE);
            assertTrue(place("mine_abandonnee", mine, 22));
            NomadEntity teller = null;
            // Up to eight relays are tried, 600 blocks apart; the player stands 20 blocks south of
            // each while 100 ticks give merchants time to arrive.
            for (int i = 0; i < 8 && teller == null; i++) {
                BlockPos relay = new BlockPos(708_000, 71, 707_000 + i * 600);
                fill(relay.offset(-18, -40, -18), relay.offset(18, -1, 18), STONE);
                assertTrue(place("relais_de_nomades", relay, 30 + i));
                player.teleportTo(level, relay.getX() + 0.5, relay.getY() + 1, relay.getZ() + 20.5, 0f, 0f);
                TestGame.tick(100);
                List<NomadEntity> nomads = level.getEntitiesOfClass(NomadEntity.class, new AABB(relay).inflate(20));
                assertFalse(nomads.isEmpty(), "merchants came to the relay");
                // The teller is the first nomad whose persisted merchant key equals CAMP.
                teller = nomads.stream().filter(n -> NomadMerchants.CAMP.equals(n.getPersistentData().getString(NomadMerchants.MERCHANT_KEY)))
                        .findFirst().orElse(null);
            }
            assertTrue(teller != null, "a camp merchant");
            List<ServerPlayer.SentMessage> sent = player.getSentMessages();
            // from0 marks where this section's messages begin in the player's sent-message list.
            int from0 = sent.size();
            player.interactOn(teller, InteractionHand.MAIN_HAND);
            assertFalse(teller.getOffers().isEmpty(), "its offers");
            // The trade screen is closed before the sneaking interaction.
            player.closeContainer();
            player.setShiftKeyDown(true);
            player.interactOn(teller, InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            List<String> rumours = new ArrayList<>();
            // Keeps only nomad rumour messages whose second argument is itself a translatable
            // component, and collects that inner key.
            for (ServerPlayer.SentMessage m : sent.subList(from0, sent.size()))
                if (m.text().getContents() instanceof TranslatableContents t && t.getKey().equals("message.sydaza.nomad_rumor")
                        && t.getArgs()[1] instanceof Component said && said.getContents() instanceof TranslatableContents r)
                    rumours.add(r.getKey());
            // The plain and the sneaking interaction together must yield exactly two rumour keys.
            assertEquals(2, rumours.size(), rumours.toString());
            // Strips the prefix and a trailing single digit from the first key; for example,
            // message.sydaza.nomad_rumor.mine_abandonnee.2 gives mine_abandonnee.
            String kind = rumours.get(0).replaceAll("^message\\.sydaza\\.nomad_rumor\\.(.*)\\.\\d$", "$1");
            // The named kind must have a registered structure within 4000 blocks of the teller.
            assertTrue(WorldStructures.get(level).nearest(level, kind, teller.blockPosition(), 4000) != null,
                    "a rumour of a structure within reach: " + rumours);
            // The second key must be the already-told reply, which enforces one rumour a day.
            assertEquals("message.sydaza.nomad_rumor.told", rumours.get(1), "one rumour a day");
            player.getPersistentData().remove("sydaza_nomad_rumor_day");

            // The final quest asks for the Ancient's sanctum far from any: a site is found and built.
            BlockPos from = new BlockPos(745_000, 60, 745_000);
            player.teleportTo(level, from.getX() + 0.5, from.getY(), from.getZ() + 0.5, 0f, 0f);
            TestGame.output();
            // Right at the start nothing is known near this far point, so locating returns null.
            assertEquals(null, FinalDungeon.locateFinalDungeon(level, from));
            BlockPos sanctum = null;
            // Polls up to 20 times, every 20 ticks (400 ticks in all), until a sanctum is known
            // near the player.
            for (int i = 0; i < 20 && sanctum == null; i++) {
                TestGame.tick(20);
                sanctum = FinalDungeon.nearestKnown(level, from);
            }
            // The site found must lie more than 550 blocks from the starting point.
            assertTrue(sanctum != null && Math.sqrt(sanctum.distSqr(from)) > 550, "a sanctum built far off");
            assertTrue(TestGame.output().stream().anyMatch(l -> l.startsWith("[toast]")), "the waiting player is told");
        } finally {
            FactionData.setAllegiance(player, allegiance);
            FactionData.setReputation(player, Faction.MYCILIAN, repMycilian);
            // Each inventory slot is restored from its saved copy.
            for (int i = 0; i < inventory.size(); i++) player.getInventory().setItem(i, inventory.get(i));
        }
    }

    @Test
    @DisplayName("Outposts refuse an unsworn player, a foreign standard and their own people; bridge guards let friends by and turn enemies away")
    void outpostAndGuardRefusals() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        player.setGameMode(GameType.CREATIVE);
        Faction allegiance = FactionData.allegiance(player);
        // The array holds the Mycilian and Igneen reputations for the finally block.
        int[] reputation = {FactionData.reputation(player, Faction.MYCILIAN), FactionData.reputation(player, Faction.IGNEEN)};
        try {
            BlockPos post = new BlockPos(709_000, -20, 709_000);
            fill(post.offset(-14, -3, -14), post.offset(14, 17, 14), STONE);
            assertTrue(place("avant_poste_mycilien", post, 51));
            Outposts.Outpost o = Outposts.get(level).at(level, post, 2);
            BlockPos roof = o.top().offset(-1, -1, 0);
            player.teleportTo(level, roof.getX() + 0.5, roof.getY() + 1, roof.getZ() + 2.5, 0f, 0f);
            List<String> said = new ArrayList<>();
            // Three tries with the Mycilian standard: unsworn, sworn to the Igneen, then sworn to
            // the Mycilians, the outpost's own people.
            for (Faction sworn : new Faction[] {null, Faction.IGNEEN, Faction.MYCILIAN}) {
                FactionData.setAllegiance(player, sworn);
                TestGame.output();
                use(new ItemStack(DecorBlocks.MYCILIAN_STANDARD.get()), roof);
                said.addAll(TestGame.output());
                // The two blocks above the roof are cleared after each try, so nothing placed by
                // one try can block the next.
                level.setBlock(roof.above(2), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(roof.above(), Blocks.AIR.defaultBlockState(), 3);
            }
            // Expected refusals, in order: no allegiance, a standard that is not the player's
            // people's (naming the Igneen), and an outpost already theirs.
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.outpost_no_allegiance").getString(),
                    "[action bar] " + Component.translatable("message.sydaza.outpost_wrong_standard",
                            Component.translatable(Faction.IGNEEN.translationKey())).getString(),
                    "[action bar] " + Component.translatable("message.sydaza.outpost_already_yours").getString()), said);
            // None of the refusals changed the owner.
            assertEquals(Faction.MYCILIAN, o.owner());

            Mob guard = null;
            for (int seed = 0; seed < 30 && guard == null; seed++) {
                BlockPos bridge = new BlockPos(709_300, 31, 709_000 + seed * 60);
                fill(bridge.offset(-12, -11, -12), bridge.offset(12, -1, 12), STONE);
                fill(bridge.offset(-4, -11, -4), bridge.offset(4, -1, 4), Blocks.AIR.defaultBlockState());
                // These seeds start at 100, so the bridges differ from those in the previous test.
                place("pont_de_corde", bridge, 100 + seed);
                guard = level.getEntitiesOfClass(Mob.class, new AABB(bridge).inflate(16), m -> m.getTags().contains(BridgeGuards.TAG))
                        .stream().findFirst().orElse(null);
            }
            Faction people = ((MycilianEntity) guard).getFaction();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.teleportTo(level, guard.getX() + 1, guard.getY(), guard.getZ(), 0f, 0f);
            // An unsworn player with reputation 20 among the guard's people is let by as a friend.
            FactionData.setAllegiance(player, null);
            FactionData.setReputation(player, people, 20);
            TestGame.output();
            player.interactOn(guard, InteractionHand.MAIN_HAND);
            // With reputation 0 and allegiance to the guard's enemy, the player is turned away.
            FactionData.setReputation(player, people, 0);
            FactionData.setAllegiance(player, people.enemy());
            player.interactOn(guard, InteractionHand.MAIN_HAND);
            // The friend reply must come first, then the enemy reply.
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.bridge.friend").getString(),
                    "[action bar] " + Component.translatable("message.sydaza.bridge.enemy").getString()), TestGame.output());
        } finally {
            FactionData.setAllegiance(player, allegiance);
            FactionData.setReputation(player, Faction.MYCILIAN, reputation[0]);
            FactionData.setReputation(player, Faction.IGNEEN, reputation[1]);
            // The main hand is emptied whatever the outcome of the test.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
