/*
 * Tests placing and using decor blocks on the shared TestGame player and level rather than in a
 * Scene, so each test builds its own stone floor at a distinct x far from the others. The
 * @BeforeEach method saves the player's position and copies of every inventory slot, and the
 * @AfterEach method dismounts the player, restores the slots and teleports the player back. Tests
 * that change weather, day time, the colony list or advancements undo those changes in a finally
 * block. Every interaction goes through use(), which sends a server-side useItemOn with a hit on
 * one face of a block. Placed blocks therefore land on the neighbouring block, usually
 * pos.above().
 */
package com.sydaza.sydaza.decor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DecorJobsTest {
    /**
     * The player's position before the test, restored in putBack.
     */
    private Vec3 start;
    /**
     * JUnit creates a new test instance for each test method by default, so this list starts empty
     * every time.
     */
    private final List<ItemStack> inventory = new ArrayList<>();

    @BeforeEach
    void keep() {
        // Copies are stored so that stacks the test changes in place do not alter the saved
        // inventory.
        start = TestGame.player().position();
        for (int i = 0; i < TestGame.player().getInventory().getContainerSize(); i++)
            inventory.add(TestGame.player().getInventory().getItem(i).copy());
        // Drains leftover output so each test's message checks see only its own lines.
        TestGame.output();
    }

    @AfterEach
    void putBack() {
        ServerPlayer player = TestGame.player();
        // The player is dismounted first so that the teleport below is not blocked by a vehicle
        // left over from a test.
        player.stopRiding();
        for (int i = 0; i < inventory.size(); i++) player.getInventory().setItem(i, inventory.get(i));
        player.teleportTo(TestGame.level(), start.x, start.y, start.z, 0f, 0f);
    }

    /** A stone floor of 9x9 at y, with the player standing on it. */
    private static BlockPos floor(int x, int y, int z) {
        BlockPos base = new BlockPos(x, y, z);
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) TestGame.level().setBlock(base.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), 3);
        TestGame.player().teleportTo(TestGame.level(), x + 0.5, y + 1, z - 3.5, 0f, 0f);
        return base;
    }

    /** The player right-clicks a face of the block with the stack in hand. */
    private static void use(ItemStack stack, BlockPos pos, Direction face) {
        ServerPlayer player = TestGame.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit point is the block centre moved half a block toward the face, so it lies on that
        // face: UP at (x, 100, z) gives (x + 0.5, 101.0, z + 0.5).
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        // The false argument marks the hit as outside the block.
        player.gameMode.useItemOn(player, TestGame.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    @Test
    @DisplayName("H1 Furniture placed and used: the chair seats, the shelf and display case hold items, bed, statues")
    void furniture() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        BlockPos f = floor(700_010, 100, 700_010);

        use(new ItemStack(DecorBlocks.MYCILIAN_CHAIR.get()), f, Direction.UP);
        // An empty-hand use on the placed chair, which sits at f.above(), is what seats the
        // player.
        use(ItemStack.EMPTY, f.above(), Direction.UP);
        assertInstanceOf(DecorSeatEntity.class, player.getVehicle(), "the player sits on the chair");
        DecorSeatEntity seat = (DecorSeatEntity) player.getVehicle();
        player.stopRiding();
        // One tick after dismounting gives the seat entity time to remove itself.
        TestGame.tick(1);
        assertTrue(seat.isRemoved(), "an empty seat goes away");

        BlockPos table = f.east(2);
        use(new ItemStack(DecorBlocks.MYCILIAN_TABLE.get()), table, Direction.UP);
        assertInstanceOf(TableBlock.class, level.getBlockState(table.above()).getBlock());

        BlockPos shelf = f.west(2);
        use(new ItemStack(DecorBlocks.IGNEEN_SHELF.get()), shelf, Direction.UP);
        ItemStack bread = new ItemStack(Items.BREAD, 3);
        // The stack's count drops in place, which is why the same bread object is checked for 2
        // afterwards.
        use(bread, shelf.above(), Direction.UP);
        ShelfBlockEntity shelfBe = (ShelfBlockEntity) level.getBlockEntity(shelf.above());
        assertEquals(2, bread.getCount(), "one loaf goes onto the shelf");
        assertTrue(shelfBe.getItem(4).is(Items.BREAD), "into the slot pointed at");
        // An empty-hand use on the same point takes the loaf from slot 4 back into the inventory.
        use(ItemStack.EMPTY, shelf.above(), Direction.UP);
        assertTrue(shelfBe.getItem(4).isEmpty());
        assertTrue(player.getInventory().contains(new ItemStack(Items.BREAD)), "the loaf comes back");

        BlockPos display = f.north(2);
        use(new ItemStack(DecorBlocks.DISPLAY_CASE.get()), display, Direction.UP);
        use(new ItemStack(Items.DIAMOND), display.above(), Direction.UP);
        BlockState caseState = level.getBlockState(display.above());
        // One diamond must already drive the comparator output to its maximum of 15.
        assertEquals(15, caseState.getAnalogOutputSignal(level, display.above()), "a filled case gives a full signal");
        // The case is removed with setBlock rather than broken by the player, and its item must
        // still drop as an entity within a block of it.
        level.setBlock(display.above(), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(display.above()).inflate(1),
                e -> e.getItem().is(Items.DIAMOND)).isEmpty(), "breaking the case drops its item");

        BlockPos bed = f.south(2).east(2);
        use(new ItemStack(DecorBlocks.MYCILIAN_BED.get()), bed, Direction.UP);
        BlockState foot = level.getBlockState(bed.above());
        assertEquals(BedPart.FOOT, foot.getValue(BedBlock.PART));
        // The bed is placed with its foot at bed.above(), and its head must be one block further
        // in the foot's FACING direction.
        BlockState head = level.getBlockState(bed.above().relative(foot.getValue(BedBlock.FACING)));
        assertEquals(BedPart.HEAD, head.getValue(BedBlock.PART), "the bed lays its head");

        use(new ItemStack(DecorBlocks.GUARDIAN_STATUE.get()), f.west(3), Direction.UP);
        assertTrue(level.getBlockState(f.west(3).above()).is(DecorBlocks.GUARDIAN_STATUE.get()));

        // Drains the output so the check below sees only what placing the hero statue prints.
        TestGame.output();
        BlockPos hero = f.south(2).west(2);
        use(new ItemStack(DecorBlocks.HERO_STATUE.get()), hero, Direction.UP);
        HeroStatueBlockEntity statue = (HeroStatueBlockEntity) level.getBlockEntity(hero.above());
        // The owner profile stored in the statue must carry the placing player's name.
        assertEquals(player.getGameProfile().getName(), statue.getOwner().gameProfile().getName(), "the statue bears its placer");
        List<String> out = TestGame.output();
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[action bar]") && l.contains("Dev")), out.toString());
    }

    @Test
    @DisplayName("H2 People's torches: rain puts a lit torch out, flint and steel or bone meal relights it")
    void torches() {
        ServerLevel level = TestGame.level();
        // The current rain state is remembered so that the finally block can restore it.
        boolean raining = level.isRaining();
        BlockPos f = floor(700_030, 100, 700_010);
        try {
            // Clear time 0, rain time 6000, raining on, thunder off.
            level.setWeatherParameters(0, 6000, true, false);
            use(new ItemStack(DecorBlocks.EMBER_TORCH.get()), f, Direction.UP);
            use(new ItemStack(DecorBlocks.SPORE_TORCH.get()), f.east(2), Direction.UP);
            assertTrue(level.getBlockState(f.above()).is(DecorBlocks.EMBER_TORCH.get()));
            TestGame.tick(100);
            assertTrue(level.getBlockState(f.above()).is(DecorBlocks.EMBER_TORCH_OUT.get()), "rain puts the ember torch out");
            assertTrue(level.getBlockState(f.east(2).above()).is(DecorBlocks.SPORE_TORCH_OUT.get()), "and the spore torch");
        } finally {
            // Restores rain for 6000 ticks if it was raining before, otherwise clear weather for
            // 6000. Either way the rain from this test stops before the relighting below, so the
            // relit torches are not put out again.
            level.setWeatherParameters(raining ? 0 : 6000, raining ? 6000 : 0, raining, false);
        }
        use(new ItemStack(Items.BONE_MEAL), f.above(), Direction.UP);
        assertTrue(level.getBlockState(f.above()).is(DecorBlocks.EMBER_TORCH_OUT.get()), "bone meal does not light an ember torch");
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        use(flint, f.above(), Direction.UP);
        assertTrue(level.getBlockState(f.above()).is(DecorBlocks.EMBER_TORCH.get()), "flint and steel relights it");
        // Relighting costs one point of durability on the flint and steel.
        assertEquals(1, flint.getDamageValue());
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 2);
        use(meal, f.east(2).above(), Direction.UP);
        assertTrue(level.getBlockState(f.east(2).above()).is(DecorBlocks.SPORE_TORCH.get()), "bone meal relights the spore torch");
        // Relighting the spore torch uses one of the two bone meal.
        assertEquals(1, meal.getCount());
    }

    @Test
    @DisplayName("H3 A standard raised near a colony is announced and adds growth once a day")
    void standard() {
        ServerLevel level = TestGame.level();
        BlockPos f = floor(700_050, 100, 700_010);
        ColonySavedData colonies = ColonySavedData.get(level);
        // The colony is 30 blocks east of the floor and set to the Mycilian faction, so the Igneen
        // standard placed first finds no colony of its own faction.
        ColonySavedData.Colony colony = new ColonySavedData.Colony(f.east(30), "hameau", Long.MAX_VALUE);
        colony.faction = Faction.MYCILIAN;
        colonies.add(colony);
        // The day time is saved so that the finally block can undo the one-day jump.
        long time = level.getDayTime();
        try {
            use(new ItemStack(DecorBlocks.IGNEEN_STANDARD.get()), f.west(2), Direction.UP);
            List<String> out = TestGame.output();
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[action bar]")), "no Igneen colony in reach: " + out);
            // A standard with no matching colony still prints to the action bar but grants no
            // advancement.
            assertFalse(Scene.done("decor/porte_etendard"));

            use(new ItemStack(DecorBlocks.MYCILIAN_STANDARD.get()), f, Direction.UP);
            // Placed at f.above(), the standard's top half must fill f.above(2).
            assertTrue(level.getBlockState(f.above(2)).is(DecorBlocks.MYCILIAN_STANDARD.get()), "two blocks high");
            out = TestGame.output();
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[action bar]")), out.toString());
            assertTrue(Scene.done("decor/porte_etendard"));

            TestGame.tick(100);
            // In the placing day, 100 ticks bring no growth.
            assertEquals(0, colony.prosperity, "a new standard waits for the next day");
            // Adding 24000 ticks, one full day, makes the standard count once.
            level.setDayTime(time + 24000);
            TestGame.tick(100);
            assertEquals(1, colony.prosperity, "one growth point the next day");
            TestGame.tick(100);
            // Another 100 ticks on the same day leave the growth at 1.
            assertEquals(1, colony.prosperity, "only once a day");
        } finally {
            level.setDayTime(time);
            colonies.remove(colony);
            Scene.revoke("decor/porte_etendard");
        }
    }

    @Test
    @DisplayName("H4 Using a tapestry opens its lore page and grants the lore advancements")
    void tapestry() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        BlockPos f = floor(700_070, 100, 700_010);
        // The wall is one block south of the tapestry spot, so placing on its north face puts the
        // tapestry at wall.north(), which equals f.above().
        BlockPos wall = f.above().south();
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(wall.above(), Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(DecorBlocks.TAPESTRIES.get(LoreTheme.REINE).get()), wall, Direction.NORTH);
        BlockPos tapestry = f.above();
        assertInstanceOf(TapestryBlock.class, level.getBlockState(tapestry).getBlock());
        try {
            // The tapestry is used through the client's game mode and player, so the lore screen
            // opens on the client; setScreen(null) closes it afterwards.
            Minecraft mc = Minecraft.getInstance();
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(tapestry), Direction.NORTH, tapestry, false));
            List<String> out = TestGame.output();
            assertTrue(String.join("\n", out).contains(Component.translatable(LoreTheme.REINE.titleKey()).getString()), out.toString());
            assertTrue(Scene.done("lore/root"));
            assertTrue(Scene.done("lore/reine"));
            // Only the used theme and the root are granted; the chroniqueur advancement stays
            // locked.
            assertFalse(Scene.done("lore/chroniqueur"), "seven themes are still unread");
            mc.setScreen(null);
        } finally {
            Scene.revoke("lore/root", "lore/reine");
        }
    }

    @Test
    @DisplayName("H5 The ore cart set on mine rails and pushed mines the ore beside the track into its chest")
    void oreCart() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        BlockPos f = floor(700_090, 100, 700_010);
        for (int dz = -4; dz <= 4; dz++) {
            // Nine north-south mine rails run along x + 0, each with iron ore one block east of
            // it.
            level.setBlock(f.offset(0, 1, dz), DecorBlocks.MINE_RAIL.get().defaultBlockState()
                    .setValue(RailBlock.SHAPE, RailShape.NORTH_SOUTH), 3);
            level.setBlock(f.offset(1, 1, dz), Blocks.IRON_ORE.defaultBlockState(), 3);
        }
        ItemStack cartItem = new ItemStack(DecorBlocks.ORE_CART_ITEM.get());
        // The cart item is used on the rail at z - 3, so the cart starts near the north end of the
        // track.
        use(cartItem, f.offset(0, 1, -3), Direction.UP);
        OreCartEntity cart = level.getEntitiesOfClass(OreCartEntity.class, new AABB(f).inflate(5)).getFirst();
        assertTrue(cartItem.isEmpty());
        assertTrue(cart.getDisplayBlockState().isAir(), "an empty cart shows no load");

        // The raw iron lies 5 blocks south of the cart, on the path the pushes send it along.
        ItemEntity raw = new ItemEntity(level, cart.getX(), cart.getY(), cart.getZ() + 5, new ItemStack(Items.RAW_IRON));
        level.addFreshEntity(raw);
        for (int i = 0; i < 8; i++) {
            // Before each of the 8 pushes the player is moved to half a block north of the cart,
            // so every push drives it south.
            player.teleportTo(level, cart.getX(), cart.getY(), cart.getZ() - 0.5, 0f, 0f);
            cart.push(player);
            TestGame.tick(1);
        }
        // Forty more ticks let the cart coast and finish mining.
        TestGame.tick(40);
        int mined = 0;
        for (int dz = -4; dz <= 4; dz++) if (level.getBlockState(f.offset(1, 1, dz)).isAir()) mined++;
        assertTrue(mined > 0, "the cart mined iron ore beside the track");
        assertTrue(raw.isRemoved(), "and picked up the raw iron on its way");
        // The chest holds one picked-up raw iron plus one per mined ore block: if 3 ores were
        // mined, 4 raw iron are expected.
        assertEquals(1 + mined, cart.countItem(Items.RAW_IRON), "what it mined went into its chest");
        assertTrue(cart.fillLevel() > 0, "the load shows");
        cart.discard();
    }

    @Test
    @DisplayName("Standards: at most three count for one colony a day; on mine rail a loaded cart outruns an empty one")
    void standardCapAndMineRail() {
        ServerLevel level = TestGame.level();
        BlockPos f = floor(700_110, 100, 700_010);
        ColonySavedData colonies = ColonySavedData.get(level);
        // This colony is given no faction, and the four Mycilian standards are still expected to
        // count for it.
        ColonySavedData.Colony colony = new ColonySavedData.Colony(f.east(20), "hameau", Long.MAX_VALUE);
        colonies.add(colony);
        long time = level.getDayTime();
        try {
            // i = 0..3 gives x offsets -3, -1, 1 and 3 at z + 2, so four standards stand in a row.
            for (int i = 0; i < 4; i++) use(new ItemStack(DecorBlocks.MYCILIAN_STANDARD.get()), f.offset(2 * i - 3, 0, 2), Direction.UP);
            level.setDayTime(time + 24000);
            TestGame.tick(100);
            // One day later four standards give only 3 growth points.
            assertEquals(3, colony.prosperity, "four standards, three counted");
        } finally {
            level.setDayTime(time);
            colonies.remove(colony);
            Scene.revoke("decor/porte_etendard");
        }

        // Two carts pushed alike along mine rail, one holding ore, one empty.
        double[] speed = new double[2];
        for (int i = 0; i < 2; i++) {
            // The two tracks lie 30 and 40 blocks north of the floor, one block above it, so the
            // runs cannot touch each other.
            BlockPos track = f.offset(0, 1, -30 - 10 * i);
            for (int dx = -30; dx <= 30; dx++) {
                // Flag 18 sends the change to clients but skips neighbour shape updates, so each
                // rail keeps the EAST_WEST shape it is given.
                level.setBlock(track.offset(dx, -1, 0), Blocks.STONE.defaultBlockState(), 18);
                level.setBlock(track.offset(dx, 0, 0), DecorBlocks.MINE_RAIL.get().defaultBlockState()
                        .setValue(RailBlock.SHAPE, RailShape.EAST_WEST), 18);
            }
            OreCartEntity cart = DecorEntities.ORE_CART.get().create(level);
            // The cart starts 29.5 blocks west of the track's middle, at the west end, and 0.0625
            // above the block, which is rail height.
            cart.moveTo(track.getX() - 29.5, track.getY() + 0.0625, track.getZ() + 0.5);
            level.addFreshEntity(cart);
            // Only the first cart (i == 0) is loaded, so speed[0] is the loaded cart and speed[1]
            // the empty one.
            if (i == 0) cart.setItem(0, new ItemStack(Items.RAW_IRON));
            // Twenty ticks let each cart settle on the rail before the same push is applied to
            // both.
            TestGame.tick(20);
            cart.setDeltaMovement(0.5, 0, 0);
            double x = cart.getX();
            TestGame.tick(10);
            // This is the average distance per tick over 10 ticks: 4.0 blocks travelled gives 0.4.
            speed[i] = (cart.getX() - x) / 10;
            cart.discard();
        }
        // The 1e-6 margin lets rounding in the position pass an empty cart running at exactly 0.4.
        assertTrue(speed[1] <= 0.4 + 1e-6, "an empty cart is held to a plain rail's 0.4: " + speed[1]);
        assertTrue(speed[0] > 0.4, "a loaded cart on mine rail goes faster: " + speed[0]);
    }
}
