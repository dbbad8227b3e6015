/*
 * Exercises colony defences and the warehouse store in one scene. A village is laid out and a
 * stone yard is floored 28 blocks east of its centre. In that yard the player places a warehouse
 * sign, opens a chest in the zone at three reputation levels, settles borrowed goods, raises and
 * stocks an archer tower, then springs a spore trap on a zombie. All steps share one colony and
 * one player whose Mycilian reputation is reset between them, so their order matters. Each check
 * compares TestGame.output() with only the lines the step before it produced.
 */
package com.sydaza.sydaza.colony.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ColonyScene;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyDefenceTest {

    /**
     * Builds the exact recorded line for an action-bar message: the translated text of key with
     * args, prefixed by "[action bar] ", so assertions compare against what the player was shown.
     */
    private static String bar(String key, Object... args) {
        return "[action bar] " + Component.translatable(key, args).getString();
    }

    /**
     * Places a block item by putting the stack in the main hand and using the block below the
     * target, so the new block lands at at itself.
     */
    private static void place(ItemStack stack, BlockPos at) {
        TestGame.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        TestGame.useBlock(at.below());
    }

    @Test
    @DisplayName("C10 Zone sign, archer tower with its archer and arrows, spore trap, and a warehouse store free, paying, denied")
    void defences() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 9);
            BlockPos yard = colony.center.offset(28, 0, 0);
            // Floors a 9 by 9 square of stone (offsets -4..4) one block below yard level, giving
            // the sign, chest, tower and trap solid ground.
            for (BlockPos floor : BlockPos.betweenClosed(yard.offset(-4, -1, -4), yard.offset(4, -1, 4))) {
                level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
            }
            // The player stands three blocks north of the yard centre, inside the yard, for every
            // later use.
            scene.stand(yard.offset(0, 0, -3));
            FactionData.setReputation(player, Faction.MYCILIAN, 60); // trusted: may manage the colony
            Component people = Component.translatable(Faction.MYCILIAN.translationKey());

            // Placing the warehouse sign claims the yard as a Mycilian warehouse zone; the only
            // output expected is the zone_of message naming the zone and the people.
            place(new ItemStack(DevContent.WAREHOUSE_SIGN.get()), yard);
            assertEquals(List.of(bar("message.sydaza.zone_of", Component.translatable("zone.sydaza.warehouse"),
                    Component.translatable(Faction.MYCILIAN.translationKey()))), TestGame.output());
            BlockPos chest = yard.offset(1, 0, 0);
            // The chest sits one block east of the sign, inside the zone, so opening it goes
            // through the store's reputation check rather than acting as a lone chest.
            level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
            // An empty hand makes the use open the chest instead of placing the held item.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.useBlock(chest);
            // At reputation 60 the store opens as an ordinary ChestMenu with the honoured message,
            // not the charging StoreMenu seen at 30.
            assertEquals(List.of(bar("message.sydaza.store_open_honored", people)), TestGame.output());
            assertEquals(ChestMenu.class, player.containerMenu.getClass());
            player.closeContainer();
            FactionData.setReputation(player, Faction.MYCILIAN, 30);
            TestGame.useBlock(chest);
            // At 30 the friend message is formatted with 0 and StoreAccess.TAKE_DAILY_CAP, and the
            // menu is a StoreMenu.
            assertEquals(List.of(bar("message.sydaza.store_open_friend", people, 0, StoreAccess.TAKE_DAILY_CAP)), TestGame.output());
            assertEquals(StoreMenu.class, player.containerMenu.getClass(), "taking costs reputation");
            player.closeContainer();
            FactionData.setReputation(player, Faction.MYCILIAN, 0);
            TestGame.useBlock(chest);
            // At 0 access is denied: the message carries 0 and 20, and containerMenu is still the
            // inventory menu, so nothing opened.
            assertEquals(List.of(bar("message.sydaza.store_denied", people, 0, 20)), TestGame.output());
            assertEquals(player.inventoryMenu, player.containerMenu);
            // Borrowed cobblestone brought back as two stacks in one round repays the loan once: the lanterns stay owed.
            FactionData.setReputation(player, Faction.MYCILIAN, 30);
            // The first settle records 32 cobblestone and 32 lanterns taken; the second hands back
            // 64 cobblestone split into two stacks of 32. Starting from 30, the expected 29 is a
            // single point charged over both calls.
            StoreAccess.settle(player, colony, List.of(new ItemStack(Items.COBBLESTONE, 32), new ItemStack(Items.LANTERN, 32)), List.of(), false);
            StoreAccess.settle(player, colony, List.of(), List.of(new ItemStack(Items.COBBLESTONE, 32), new ItemStack(Items.COBBLESTONE, 32)), false);
            assertEquals(29, FactionData.reputation(player, Faction.MYCILIAN), "one point still charged for the lanterns");
            // Drains the settling messages so the tower step's assertion sees only its own line.
            TestGame.output();
            FactionData.setReputation(player, Faction.MYCILIAN, 60);

            BlockPos tower = yard.offset(-3, 0, 3);
            place(new ItemStack(DevContent.ARCHER_TOWER.get()), tower);
            // Placing the archer tower registers its position as the colony's one tower and builds
            // it, with a ladder one block up on its north side and a solid platform four blocks
            // up.
            assertEquals(List.of(tower), colony.dev.towers);
            assertTrue(level.getBlockState(tower.above().north()).is(Blocks.LADDER) && !level.getBlockState(tower.above(4)).isAir(),
                    "the tower stands, with its ladder and platform");
            // Arrows are stocked by using the block just above the tower base with the arrow stack
            // in hand; the reply reports 16 of ArcherTowerBlockEntity.MAX_ARROWS.
            place(new ItemStack(Items.ARROW, 16), tower.above());
            assertEquals(List.of(bar("message.sydaza.tower_arrows", 16, ArcherTowerBlockEntity.MAX_ARROWS)), TestGame.output());
            TestGame.tick(200); // one slow tick of the colony
            // The archer is looked up only after the slow tick; getFirst throws if no tower archer
            // stands within 8 blocks of the tower.
            MycilianEntity archer = level.getEntitiesOfClass(MycilianEntity.class, new AABB(tower).inflate(8),
                    ArcherTowers::isTowerArcher).getFirst();
            // The archer stands at tower.above(5), on top of the platform block checked at
            // above(4), and holds a bow.
            assertEquals(tower.above(5), archer.blockPosition(), "posted on the platform");
            assertTrue(archer.getMainHandItem().is(Items.BOW));

            BlockPos trap = yard.offset(3, 0, -3);
            place(new ItemStack(DevContent.SPORE_TRAP.get()), trap);
            // The zombie spawns on the trap's position; a single tick is enough for the trap to
            // take 2 health, apply poison and slowness, and set ARMED to false.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, trap.getX(), trap.getY(), trap.getZ());
            TestGame.tick(1);
            assertEquals(zombie.getMaxHealth() - 2, zombie.getHealth());
            assertTrue(zombie.hasEffect(MobEffects.POISON) && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            assertEquals(false, level.getBlockState(trap).getValue(TrapBlock.ARMED), "sprung: it re-arms later");
        }
    }
}
