/*
 * Covers three merchant features, each in its own scene. The Lampiste trades, restocks, refuses
 * and appears in the village pool. The stellar traveller moves through arriving, staying and
 * departing phases. The deep map picks colonies. Three helpers support the tests: hatch spawns a
 * merchant from its egg, trade pays and collects an offer through the open MerchantMenu, and live
 * ticks one entity at a shifted game clock. The trade helper only works after the tests have
 * opened a menu with scene.use.
 */
package com.sydaza.sydaza.merchant;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class MerchantJobsTest {

    /** Spawns the merchant with his spawn egg on the floor block. */
    private static <T extends Entity> T hatch(Scene scene, ItemStack egg, BlockPos floor, Class<T> type) {
        // The egg is used on the floor block as the player would. The hand is then emptied, so
        // later interactions are not made with a leftover egg.
        scene.player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        TestGame.useBlock(floor);
        scene.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The box is the single block cell above the floor. getFirst throws if the merchant
        // spawned anywhere else, which fails the test at this point.
        return scene.level.getEntitiesOfClass(type, new AABB(floor.above())).getFirst();
    }

    /** Pays the offer from the player's inventory in the open trading menu and takes the result. */
    private static void trade(ServerPlayer player, int index) {
        // The cast throws unless a trading menu is open, so a scene.use on the merchant must come
        // first.
        MerchantMenu menu = (MerchantMenu) player.containerMenu;
        MerchantOffer offer = menu.getOffers().get(index);
        player.getInventory().add(offer.getCostA());
        // An offer with a single cost has an empty second cost, and adding it changes nothing.
        player.getInventory().add(offer.getCostB());
        menu.setSelectionHint(index);
        // The hint and tryMoveItems move the payment for offer index into the two input slots, as
        // clicking the offer in the list would.
        menu.tryMoveItems(index);
        // Slot 2 is the merchant result slot. Quick-moving it takes the result into the inventory
        // and consumes the payment.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, player);
    }

    /** Lets game time pass for one entity only (a day later, say) without running the rest of the world. */
    private static void live(ServerLevel level, Entity entity, long from, int ticks) {
        // The real clock is saved and restored at the end. Only this entity sees the shifted
        // times: with from = now + 24000 and 40 ticks, it sees now + 24001 through now + 24040,
        // and the world returns to now.
        long now = level.getGameTime();
        level.setGameTime(from);
        for (int i = 0; i < ticks; i++) {
            // Time is advanced before each tick, so the entity never sees from itself, only the
            // times after it.
            level.setGameTime(level.getGameTime() + 1);
            entity.tick();
        }
        level.setGameTime(now);
    }

    @Test
    @DisplayName("M1 The Lampiste trades, refuses after a hit and while dozing, restocks the next day; his house joins the village pools")
    void lampiste() {
        try (Scene scene = new Scene().keepDayTime()) {
            ServerLevel level = scene.level;
            BlockPos at = scene.watch(new BlockPos(200900, 64, 200000));
            scene.floor(at, 8, 4);
            scene.stand(at);
            // Day time 1000 is early morning in the vanilla cycle, when the first Lampiste is
            // expected awake. The sleeper is hatched later at 14000, which is night.
            level.setDayTime(1000);
            LampisteEntity lampiste = hatch(scene, new ItemStack(MerchantItems.LAMPISTE_EGG.get()), at.offset(3, -1, 0),
                    LampisteEntity.class);

            scene.use(lampiste);
            MerchantMenu menu = (MerchantMenu) scene.player.containerMenu;
            // The offer object itself is kept, so the restock check reads the same instance the
            // merchant holds.
            MerchantOffer ink = menu.getOffers().getFirst();
            assertEquals(MerchantItems.DEEP_INK.get(), ink.getResult().getItem());
            assertTrue(menu.getOffers().stream().anyMatch(o -> o.getCostA().is(Items.PAPER)), "he buys paper");
            trade(scene.player, 0);
            assertEquals(1, scene.player.getInventory().countItem(MerchantItems.DEEP_INK.get()));
            scene.player.closeContainer();

            // His three inks sold out, he has fresh ones on the next day's morning round.
            while (!ink.isOutOfStock()) ink.increaseUses();
            live(level, lampiste, level.getGameTime() + 24000, 40);
            assertFalse(ink.isOutOfStock());

            // Earlier output is read and dropped, so the refusal check sees only lines from the
            // hit and the use.
            TestGame.output();
            scene.player.attack(lampiste);
            scene.use(lampiste);
            assertTrue(TestGame.output().contains("[action bar] " + text("message.sydaza.lampiste.refuses")));
            // A refusal must also keep the trading menu closed, not just show the message.
            assertFalse(scene.player.containerMenu instanceof MerchantMenu);

            level.setDayTime(14000);
            LampisteEntity sleeper = hatch(scene, new ItemStack(MerchantItems.LAMPISTE_EGG.get()), at.offset(-3, -1, 0),
                    LampisteEntity.class);
            // A few ticks let the newly hatched sleeper notice the night before it is used.
            TestGame.tick(5);
            assertTrue(sleeper.isDozing());
            scene.use(sleeper);
            assertTrue(TestGame.output().contains("[action bar] " + text("message.sydaza.lampiste.asleep")));

            StructureTemplatePool houses = level.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL)
                    .get(ResourceLocation.withDefaultNamespace("village/plains/houses"));
            // The vanilla pool holds each element once per unit of weight, so counting the copies
            // gives the weight. The seed only fixes the order, not the count.
            assertEquals(3, houses.getShuffledTemplates(RandomSource.create(0)).stream()
                    .filter(e -> e instanceof SinglePoolElement single && single.getTemplateLocation()
                            .equals(ResourceLocation.fromNamespaceAndPath("sydaza", "village/lampiste_plains")))
                    .count(), "his house is drawn at weight 3");
        }
    }

    @Test
    @DisplayName("M2 The stellar traveller arrives, trades her legendary offers, warns at a first hit, leaves at a second and when her stay is over")
    void stellarTraveler() {
        try (Scene scene = new Scene()) {
            BlockPos at = scene.watch(new BlockPos(201000, 64, 200000));
            scene.floor(at, 8, 4);
            scene.stand(at);
            StellarTravelerEntity traveler = hatch(scene, new ItemStack(MerchantItems.STELLAR_TRAVELER_EGG.get()),
                    at.offset(3, -1, 0), StellarTravelerEntity.class);
            // The phase is checked right after hatching, before any tick, so it is the phase the
            // traveller spawns in.
            assertEquals(StellarTravelerEntity.ARRIVING, traveler.phase());
            scene.use(traveler);
            assertFalse(scene.player.containerMenu instanceof MerchantMenu, "no trade while she arrives");
            // Thirty ticks are enough for her to finish arriving; trading is tried again only
            // after that.
            TestGame.tick(30);
            assertEquals(StellarTravelerEntity.STAYING, traveler.phase());

            scene.use(traveler);
            MerchantMenu menu = (MerchantMenu) scene.player.containerMenu;
            MerchantOffer offer = menu.getOffers().getFirst();
            assertTrue(offer.getCostB().is(Items.DIAMOND), "legendary offers cost diamonds too");
            trade(scene.player, 0);
            assertEquals(1, scene.player.getInventory().countItem(offer.getResult().getItem()));
            assertTrue(done("monde/marchand_legendaire"));
            scene.player.closeContainer();

            // Output is read and dropped so the warning check covers just the first hit.
            TestGame.output();
            scene.player.attack(traveler);
            assertTrue(TestGame.output().contains("[action bar] " + text("message.sydaza.stellar_traveler.warning")));
            // Full health shows the first hit is turned into a warning and does no damage.
            assertTrue(traveler.isAlive() && traveler.getHealth() == traveler.getMaxHealth());
            TestGame.tick(10);
            scene.player.attack(traveler);
            assertTrue(TestGame.output().contains("[action bar] " + text("message.sydaza.stellar_traveler.offended")));
            // The second hit does not remove her at once; she first switches to departing, and the
            // next 30 ticks let her leave.
            assertEquals(StellarTravelerEntity.DEPARTING, traveler.phase());
            TestGame.tick(30);
            assertTrue(traveler.isRemoved());

            // Another one, once arrived, stays until a day (24000 ticks) from her arrival has passed, then goes.
            StellarTravelerEntity visitor = hatch(scene, new ItemStack(MerchantItems.STELLAR_TRAVELER_EGG.get()),
                    at.offset(-3, -1, 0), StellarTravelerEntity.class);
            // The clock starts a full stay past her spawn, so within these 70 ticks she must both
            // finish arriving and then leave.
            live(scene.level, visitor, scene.level.getGameTime() + StellarTravelerEntity.STAY, 70);
            assertTrue(visitor.isRemoved());
        }
    }

    @Test
    @DisplayName("M3 Using the deep map turns it into a map to the nearest colony with no founder, skipping one already mapped")
    void deepMap() {
        try (Scene scene = new Scene()) {
            BlockPos at = scene.watch(new BlockPos(201100, 64, 200000));
            scene.floor(at, 2, 3);
            scene.stand(at);
            ColonySavedData colonies = ColonySavedData.get(scene.level);
            // Distances from the player: founded is about 108 blocks away, near about 204 and far
            // about 303. The nearest has a founder, so the first map must skip it for near, and
            // the second skips near because it is already mapped and takes far.
            BlockPos founded = scene.watch(at.offset(100, -40, 0));
            BlockPos near = scene.watch(at.offset(0, -40, 200));
            BlockPos far = scene.watch(at.offset(-300, -40, 0));
            for (BlockPos center : List.of(founded, near, far)) {
                ColonySavedData.Colony colony = new ColonySavedData.Colony(center, "mycilien", Long.MAX_VALUE);
                colony.faction = Faction.MYCILIAN;
                // Reference equality works here because center is the very object taken from the
                // list.
                if (center == founded) colony.dev.founder = UUID.randomUUID();
                colonies.add(colony);
            }
            // The inventory is emptied so the first filled map found is the one just drawn.
            scene.player.getInventory().clearContent();
            // A stack of 2 blanks is used. One becomes the map placed in the inventory, and the
            // other stays in hand for the second use.
            TestGame.useItem(new ItemStack(MerchantItems.DEEP_MAP.get(), 2));
            assertTrue(TestGame.output().contains("[action bar] " + text("message.sydaza.deep_map.drawn")));
            ItemStack first = scene.player.getInventory().items.stream().filter(s -> s.is(Items.FILLED_MAP)).findFirst().orElseThrow();
            // The target is stored as a packed BlockPos long in the map's custom data.
            assertEquals(near.asLong(), first.get(DataComponents.CUSTOM_DATA).copyTag().getLong(DeepMapItem.TARGET_KEY));

            TestGame.useItem(scene.player.getMainHandItem());
            ItemStack second = scene.player.getMainHandItem();
            assertTrue(second.is(Items.FILLED_MAP), "the last blank becomes the map in hand");
            assertEquals(far.asLong(), second.get(DataComponents.CUSTOM_DATA).copyTag().getLong(DeepMapItem.TARGET_KEY));
        }
    }
}
