/*
 * Plays through the social features end to end with a live client. It covers the diplomacy table
 * and screen, truces and their refusals, neutrality, political marriage by diplomat's seal,
 * escorted caravans with ambushes, festivals with their merchant, contest and prizes, and the
 * festival calendar. Villages are generated as the world would place them at widely spaced sites,
 * and residents are found by role near a colony. Screens are driven by clicks at page coordinates
 * or by payloads sent to the server. Results are read from drained output lines, screen text, the
 * inventory and coin counts. Truces, alliances, caravans, forced festivals and changed config
 * values are undone in finally blocks.
 */
package com.sydaza.sydaza.colony.social;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.saw;
import static com.sydaza.sydaza.Scene.screenText;
import static com.sydaza.sydaza.Scene.shows;
import static com.sydaza.sydaza.Scene.text;
import static com.sydaza.sydaza.Scene.toasted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ElderMenu;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.social.client.DiplomacyScreen;
import com.sydaza.sydaza.colony.social.net.DiplomacyActionPayload;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FoodItems;
import com.sydaza.sydaza.network.ElderActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SocialJobsTest {

    /** Site n of these tests, in the band x, z 400000..450000, far from each other. */
    private static BlockPos site(int n) {
        // Example: n = 0 gives x 400500 and n = 9 gives x 427500, each site 3000 blocks apart on x
        // at y -30 and z 400500.
        return new BlockPos(400500 + 3000 * n, -30, 400500);
    }

    /** A village of the people as the world generator places it, with its colony and residents. */
    private static ColonySavedData.Colony village(Scene s, Faction people, BlockPos origin) {
        ColonySavedData.Colony colony = s.village(people, origin);
        // assertNotNull turns a null from s.village into a test failure here rather than a later
        // NullPointerException.
        assertNotNull(colony, "seed 0 places a village, not ruins");
        return colony;
    }

    /** A settled resident of the colony in the role. */
    private static MycilianEntity resident(Scene s, ColonySavedData.Colony colony, ColonistRole role) {
        // Searches within 40 blocks of the colony centre and skips wild Mycilians; getFirst throws
        // when no settled resident has the role.
        return s.level.getEntitiesOfClass(MycilianEntity.class, new AABB(colony.center).inflate(40),
                m -> m.getRole() == role && !m.isWild()).getFirst();
    }

    private static void reputation(Scene s, int value) {
        // Gives every faction the same reputation, so checks on either people see the value.
        for (Faction f : Faction.values()) FactionData.setReputation(s.player, f, value);
    }

    /** Clicks the open screen at a point of its authored page (384 x 330, scaled to fit the window). */
    private static void click(int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        // The page is shrunk to fit with a 16-pixel margin and never scaled above 1. Example: a
        // 300 by 250 screen gives min(284/384, 234/330) ≈ 0.709, so the page is centred with its
        // left edge at (300 - 272.3) / 2 ≈ 13.9, and page x 20 lands at about 28.1.
        float scale = Math.min(1.0f, Math.min((screen.width - 16) / 384f, (screen.height - 16) / 330f));
        mc.clickScreen((screen.width - 384 * scale) / 2.0 + x * scale, (screen.height - 330 * scale) / 2.0 + y * scale, 0);
    }

    /** Ends a truce and its cooldown, so that other tests find none. */
    private static void noTruce(Scene s) {
        Diplomacy.endTruce(s.level, null);
        // endTruce leaves a cooldown, as truceRefusals shows, so the cooldown is zeroed too; the
        // drain drops the truce-ended message.
        SocialSavedData.get(s.level).truceCooldownUntil = 0L;
        TestGame.output();
    }

    @Test
    @DisplayName("D1 The diplomacy table or elder opens the diplomacy screen; its buttons sign a truce, declare and renounce neutrality")
    void diplomacyScreen() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony colony = village(s, Faction.MYCILIAN, site(0));
            // The table stands four blocks up and three east and three south of the centre, and
            // the player stands on top of it.
            BlockPos table = colony.center.offset(3, 4, 3);
            s.level.setBlockAndUpdate(table, SocialItems.DIPLOMACY_TABLE.get().defaultBlockState());
            s.stand(table.above());
            reputation(s, 60);
            // 12 coins of each people and one diamond make the full truce price; after signing,
            // all three are gone.
            s.player.getInventory().add(Currency.stack(Faction.MYCILIAN, 12));
            s.player.getInventory().add(Currency.stack(Faction.IGNEEN, 12));
            s.player.getInventory().add(new ItemStack(Items.DIAMOND));
            try {
                TestGame.useBlock(table);
                List<String> out = TestGame.output();
                assertTrue(out.contains("[screen DiplomacyScreen]"), out.toString());
                assertTrue(shows(out, text("diplomacy.sydaza.truce_none")), out.toString());

                // Coordinates are in the 384 by 330 page layout; click converts them to screen
                // pixels.
                click(20, 160); // the truce button
                assertTrue(Diplomacy.isTruce(s.level));
                assertEquals(0, Currency.count(s.player, Faction.MYCILIAN));
                assertEquals(0, Currency.count(s.player, Faction.IGNEEN));
                assertFalse(s.player.getInventory().contains(new ItemStack(Items.DIAMOND)));
                assertTrue(done("social/paix_fragile"));
                out = TestGame.output();
                assertTrue(toasted(out, text("calendar.sydaza.truce.signed", s.player.getDisplayName(),
                        Diplomacy.timeText(Diplomacy.TRUCE_DAYS * 24000L))), out.toString());
                // The open screen updates in place to show the signed truce and its length,
                // Diplomacy.TRUCE_DAYS.
                assertTrue(shows(screenText(), text("diplomacy.sydaza.truce_signed", Diplomacy.TRUCE_DAYS)));

                // The same button declares neutrality and, pressed again, renounces it.
                click(20, 272); // the neutrality button: declare
                assertTrue(FactionData.isNeutral(s.player));
                assertTrue(done("social/mediateur"));
                assertTrue(shows(screenText(), text("diplomacy.sydaza.neutral_is")));
                click(20, 272); // now: renounce
                assertFalse(FactionData.isNeutral(s.player));

                // The elder's menu: its Diplomacy action opens the same screen, anchored on the elder.
                Minecraft.getInstance().setScreen(null);
                MycilianEntity elder = resident(s, colony, ColonistRole.ELDER);
                s.stand(elder.blockPosition());
                s.use(elder);
                assertTrue(TestGame.output().contains("[screen ElderScreen]"));
                // Sends the elder menu's DIPLOMACY action as the client would; the screen it opens
                // must be anchored at the elder's block position.
                PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.DIPLOMACY, 0));
                assertTrue(TestGame.output().contains("[screen DiplomacyScreen]"));
                assertTrue(((DiplomacyScreen) Minecraft.getInstance().screen).isFor(elder.blockPosition()));
            } finally {
                noTruce(s);
            }
        }
    }

    @Test
    @DisplayName("D2 During a truce the peoples' warriors neither target nor hurt each other; killing a colonist breaks it")
    void truce() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony colony = village(s, Faction.MYCILIAN, site(1));
            MycilianEntity guard = resident(s, colony, ColonistRole.GUARD);
            s.stand(guard.blockPosition());
            try {
                // The truce is started for one day.
                TestGame.command("sydaza social truce start 1");
                assertTrue(Diplomacy.isTruce(s.level));
                // While the truce runs, army raids on the colony are blocked.
                assertTrue(SocialHooks.armyRaidsBlocked(s.level, colony));

                IgneenEntity soldier = ModEntities.IGNEENS.get(IgneenRole.SOLDIER).get().create(s.level);
                soldier.moveTo(guard.getX() + 1, guard.getY(), guard.getZ());
                s.level.addFreshEntity(soldier);
                // Targeting is refused: the target reads back null straight after being set, and a
                // mob attack from the soldier leaves the guard's health unchanged.
                soldier.setTarget(guard);
                assertNull(soldier.getTarget());
                float health = guard.getHealth();
                guard.hurt(s.level.damageSources().mobAttack(soldier), 4.0f);
                assertEquals(health, guard.getHealth());

                int igneen = FactionData.reputation(s.player, Faction.IGNEEN);
                TestGame.output();
                // A player's killing blow on a colonist ends the truce, takes 10 Igneen reputation
                // and announces the broken truce with the player's name.
                guard.hurt(s.player.damageSources().playerAttack(s.player), 1000.0f);
                assertFalse(guard.isAlive());
                assertFalse(Diplomacy.isTruce(s.level));
                assertEquals(igneen - 10, FactionData.reputation(s.player, Faction.IGNEEN));
                List<String> out = TestGame.output();
                assertTrue(toasted(out, text("calendar.sydaza.truce.broken", s.player.getDisplayName())), out.toString());
            } finally {
                noTruce(s);
            }
        }
    }

    @Test
    @DisplayName("D3 The diplomat's seal, promised at one elder and sealed at an elder of the other people, allies their colonies")
    void politicalMarriage() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony spores = village(s, Faction.MYCILIAN, site(2));
            ColonySavedData.Colony embers = village(s, Faction.IGNEEN, site(3));
            for (ColonySavedData.Colony colony : List.of(spores, embers)) {
                s.stand(colony.center);
                // Each colony is grown with prosper 200 from its own centre until it reaches
                // PoliticalMarriage.MIN_LEVEL.
                TestGame.command("sydaza colony prosper 200");
                assertTrue(colony.level >= PoliticalMarriage.MIN_LEVEL);
            }
            reputation(s, 60);
            ItemStack seal = new ItemStack(SocialItems.DIPLOMAT_SEAL.get());
            s.player.setItemInHand(InteractionHand.MAIN_HAND, seal);
            // Rings of both peoples, 16 coins of each currency and both feasts go into the
            // inventory; after the ceremony the Mycilian coins and the ember ring are checked as
            // spent.
            for (ItemStack gift : List.of(new ItemStack(SocialItems.SPORE_RING.get()), new ItemStack(SocialItems.EMBER_RING.get()),
                    Currency.stack(Faction.MYCILIAN, 16), Currency.stack(Faction.IGNEEN, 16),
                    new ItemStack(FoodItems.MYCILIAN_FEAST.get()), new ItemStack(FoodItems.IGNEEN_FEAST.get()))) {
                s.player.getInventory().add(gift);
            }
            try {
                MycilianEntity first = resident(s, spores, ColonistRole.ELDER);
                s.stand(first.blockPosition());
                TestGame.output();
                // Using the first elder with the seal in hand records a promise from spores toward
                // the Igneen.
                s.use(first);
                assertTrue(saw(TestGame.output(), text("marriage.sydaza.promised", SocialNames.of(spores),
                        Component.translatable(Faction.IGNEEN.translationKey()))));

                MycilianEntity host = resident(s, embers, ColonistRole.ELDER);
                s.stand(host.blockPosition());
                // Using an elder of the other people then starts the ceremony, allies the two
                // colonies and empties the seal stack in hand.
                s.use(host);
                List<String> out = TestGame.output();
                assertTrue(saw(out, text("marriage.sydaza.ceremony_start", SocialNames.of(spores), SocialNames.of(embers))), out.toString());
                assertTrue(toasted(out, text("calendar.sydaza.marriage.sealed", s.player.getDisplayName(),
                        SocialNames.of(spores), SocialNames.of(embers))), out.toString());
                assertTrue(done("social/union_des_peuples"));
                assertTrue(seal.isEmpty());
                assertEquals(0, Currency.count(s.player, Faction.MYCILIAN));
                assertFalse(s.player.getInventory().contains(new ItemStack(SocialItems.EMBER_RING.get())));
                assertTrue(saw(TestGame.command("sydaza social alliance list"), text("command.sydaza.social.alliance_count", 1)));

                // 210 ticks let the ceremony run to its end.
                TestGame.tick(210);
                assertTrue(saw(TestGame.output(), text("marriage.sydaza.ceremony_end", SocialNames.of(spores), SocialNames.of(embers))));
                // Each allied colony then keeps an ambassador of the other people.
                List<MycilianEntity> ambassadors = s.level.getEntitiesOfClass(MycilianEntity.class,
                        new AABB(embers.center).inflate(48, 24, 48), m -> m.getTags().contains(PoliticalMarriage.AMBASSADOR_TAG));
                assertEquals(1, ambassadors.size());
                assertEquals(Faction.MYCILIAN, ambassadors.getFirst().getFaction());
            } finally {
                // The alliance is dissolved from beside embers, so later tests find no alliance
                // left over.
                s.stand(embers.center);
                TestGame.command("sydaza social alliance dissolve");
            }
        }
    }

    @Test
    @DisplayName("D4 A caravan is scheduled between two colonies, escorted by the player through its ambushes, and arrives with goods and rewards")
    void caravan() {
        // The configured interval is saved for restoring; it is set to 2400 below so a caravan
        // leaves during the test.
        int interval = SydazaConfig.INSTANCE.caravanIntervalTicks.get();
        try (Scene s = new Scene()) {
            ColonySavedData.Colony from = village(s, Faction.MYCILIAN, site(4));
            ColonySavedData.Colony to = village(s, Faction.MYCILIAN, site(4).offset(120, 0, 0));
            // Floors a patch every 5 blocks along the 120 blocks between the centres, 25 patches
            // in all.
            for (int x = 0; x <= 120; x += 5) s.floor(from.center.offset(x, 0, 0), 3, 4); // the road between them
            s.stand(from.center);
            reputation(s, 0);
            TestGame.command("sydaza colony prosper 200");
            SydazaConfig.INSTANCE.caravanIntervalTicks.set(2400);
            try {
                SocialSavedData.Caravan caravan = null;
                // Polls every 20 ticks, for at most 4000 ticks, until a caravan leaving this
                // colony is active.
                for (int t = 0; t < 4000 && caravan == null; t += 20) {
                    TestGame.tick(20);
                    caravan = Caravans.active(s.level).stream().filter(c -> c.from.equals(from.center)).findFirst().orElse(null);
                }
                assertNotNull(caravan, "a caravan leaves within 1.5 intervals");
                assertEquals(to.center, caravan.to);
                TestGame.tick(100); // it takes shape beside the player
                // After 100 more ticks, the leader, a tagged merchant, stands within 16 blocks of
                // the colony.
                MycilianEntity leader = s.level.getEntitiesOfClass(MycilianEntity.class, new AABB(from.center).inflate(16),
                        m -> m.getTags().contains(Caravans.TAG) && m.getRole() == ColonistRole.MERCHANT).getFirst();
                TestGame.output();
                // Using the leader joins the escort; the reply names the destination, the route
                // length cut to an int and the direction from the leader to the destination, and a
                // filled map is handed over.
                s.use(leader);
                assertTrue(saw(TestGame.output(), text("caravan.sydaza.escort_joined", SocialNames.of(Faction.MYCILIAN, to.center),
                        (int) caravan.length, SocialUtil.direction(leader.blockPosition(), to.center))));
                assertTrue(s.player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.FILLED_MAP)));

                // The escort keeps up with the leader and fights off whatever ambushes it.
                int coins = Currency.count(s.player, Faction.MYCILIAN);
                for (int t = 0; t < 12000 && Caravans.active(s.level).contains(caravan); t++) {
                    TestGame.tick(1);
                    // Restoring full health every tick keeps the player alive through ambushes;
                    // every 20 ticks the player is moved two blocks west of a living leader.
                    s.player.setHealth(s.player.getMaxHealth());
                    if (t % 20 == 0 && leader.isAlive()) s.stand(leader.blockPosition().offset(-2, 0, 0));
                    for (Mob foe : s.level.getEntitiesOfClass(Mob.class, new AABB(s.player.blockPosition()).inflate(32),
                            m -> m.getTags().contains(Caravans.AMBUSHER_TAG))) {
                        // Each tick, every tagged ambusher within 32 blocks is killed by a player
                        // attack.
                        foe.hurt(s.player.damageSources().playerAttack(s.player), 1000.0f);
                    }
                }
                assertFalse(Caravans.active(s.level).contains(caravan), "the caravan arrived");
                List<String> out = TestGame.output();
                assertTrue(toasted(out, text("calendar.sydaza.caravan.arrived", SocialNames.of(from), SocialNames.of(to))), out.toString());
                // Reward floor: 3 coins plus one per 75 blocks of route, cut to an int; a length
                // of 120 gives at least 3 + 1 = 4 coins.
                assertTrue(Currency.count(s.player, Faction.MYCILIAN) >= coins + 3 + (int) (caravan.length / 75));
                assertTrue(done("social/escorte"));
                assertFalse(to.chest.isEmpty(), "goods delivered to the destination");
            } finally {
                // The interval is restored and caravans are cleared even if an assertion failed.
                SydazaConfig.INSTANCE.caravanIntervalTicks.set(interval);
                Caravans.clear(s.level);
            }
        }
    }

    @Test
    @DisplayName("D5 A festival decorates its colonies and brings a merchant who takes contest deliveries and discounts for the crown; its end hands out prizes")
    void festival() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony colony = village(s, Faction.MYCILIAN, site(6));
            s.stand(colony.center);
            reputation(s, 0);
            try {
                TestGame.command("sydaza social festival start spores");
                // 100 ticks after the forced start let the festival decorate the colony and bring
                // in its merchant, both checked below.
                TestGame.tick(100);
                List<String> out = TestGame.output();
                Component name = Component.translatable(Festivals.Festival.SPORES.translationKey());
                assertTrue(toasted(out, name.getString()), out.toString());
                assertTrue(saw(out, text("festival.sydaza.merchant_arrived", name)), out.toString());
                // Decorations are tracked per colony in the saved social state; the first one's
                // position is checked while the festival runs and again after it ends.
                SocialSavedData.ColonyState state = SocialSavedData.get(s.level).state(colony);
                assertFalse(state.decorations.isEmpty());
                BlockPos decoration = state.decorations.getFirst().pos();
                assertTrue(Festivals.isDecorationBlock(s.level.getBlockState(decoration)));
                MycilianEntity merchant = s.level.getEntitiesOfClass(MycilianEntity.class, new AABB(colony.center).inflate(16),
                        m -> m.getTags().contains(Festivals.MERCHANT_TAG)).getFirst();
                // Within reach of the merchant, as a player who trades with him stands.
                s.stand(merchant.blockPosition());

                // The contest: the whole stack of glow caps is delivered; every 8 pay a coin.
                s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GLOW_CAP.get(), 24));
                // The 24 caps thus pay 3 coins, and the whole stack leaves the inventory.
                s.use(merchant);
                assertFalse(s.player.getInventory().items.stream().anyMatch(stack -> stack.is(ModItems.GLOW_CAP.get())));
                assertEquals(3, Currency.count(s.player, Faction.MYCILIAN));
                assertTrue(saw(TestGame.output(), text("festival.sydaza.delivered", 24, ModItems.GLOW_CAP.get().getDescription(), 24, 1)));
                assertTrue(done("social/fete_des_spores"));

                // The crown worn: 20% off the merchant's sales.
                s.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SocialItems.SPORE_CROWN.get()));
                s.use(merchant);
                assertTrue(saw(TestGame.output(), text("festival.sydaza.crown_discount", name)));
                // The discount is checked on the last offer, whose current first cost is below its
                // base cost.
                MerchantOffer crown = merchant.getOffers().getLast();
                assertTrue(crown.getCostA().getCount() < crown.getBaseCostA().getCount());
                s.player.closeContainer();

                // Its end: the gold prize (24 delivered) and the decorations taken down.
                TestGame.command("sydaza social festival end");
                TestGame.tick(100);
                assertTrue(saw(TestGame.output(), text("festival.sydaza.prize", name, 24)));
                // The 24 delivered earn the gold prize, 12 coins on top of the 3 from delivery;
                // the crown stays in the inventory, the decoration is gone and the merchant is
                // dead.
                assertEquals(3 + 12, Currency.count(s.player, Faction.MYCILIAN));
                assertTrue(s.player.getInventory().contains(new ItemStack(SocialItems.SPORE_CROWN.get())));
                assertFalse(Festivals.isDecorationBlock(s.level.getBlockState(decoration)));
                assertFalse(merchant.isAlive());

                // A lone contestant short of gold takes the best medal his score reaches: 15 earns silver.
                TestGame.command("sydaza social festival start spores");
                TestGame.tick(100);
                // The contest score is written straight into the saved data as 15 for this player.
                SocialSavedData.get(s.level).contest.put(s.player.getUUID(), 15);
                TestGame.command("sydaza social festival end");
                TestGame.tick(100);
                assertTrue(saw(TestGame.output(), text("festival.sydaza.prize", name, 15)));
            } finally {
                SocialSavedData social = SocialSavedData.get(s.level);
                // -1 and 0 clear the forced festival, and the 20 ticks let the world act on that.
                social.forcedFestival = -1;
                social.forcedUntil = 0L;
                TestGame.tick(20);
            }
        }
    }

    @Test
    @DisplayName("D1 rules: a truce is refused without standing, payment, nearness or past its cooldown; a mediator needs less and pays less")
    void truceRefusals() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony colony = village(s, Faction.MYCILIAN, site(7));
            BlockPos table = colony.center.offset(3, 4, 3);
            s.level.setBlockAndUpdate(table, SocialItems.DIPLOMACY_TABLE.get().defaultBlockState());
            s.stand(table.above());
            // The table screen is opened once; later refusals are read from it with screenText as
            // each payload is answered.
            TestGame.useBlock(table);
            try {
                // At 59, one short, the standing message is formatted with 60 and 20.
                reputation(s, 59);
                PacketDistributor.sendToServer(new DiplomacyActionPayload(table, DiplomacyMenu.TRUCE));
                assertTrue(shows(screenText(), text("diplomacy.sydaza.truce_standing", 60, 20)));
                reputation(s, 60);
                // At 60 but with empty pockets, the payment message lists 12 of each currency and
                // 1, and no truce starts.
                PacketDistributor.sendToServer(new DiplomacyActionPayload(table, DiplomacyMenu.TRUCE));
                assertTrue(shows(screenText(), text("diplomacy.sydaza.truce_payment",
                        Currency.amount(Faction.MYCILIAN, 12), Currency.amount(Faction.IGNEEN, 12), 1)));
                assertFalse(Diplomacy.isTruce(s.level));

                // As a declared neutral the player gets a truce at reputation 20 for 8 coins of
                // each currency and a diamond, spending all 8 Mycilian coins.
                TestGame.command("sydaza social neutral Dev true");
                reputation(s, 20);
                s.player.getInventory().add(Currency.stack(Faction.MYCILIAN, 8));
                s.player.getInventory().add(Currency.stack(Faction.IGNEEN, 8));
                s.player.getInventory().add(new ItemStack(Items.DIAMOND));
                PacketDistributor.sendToServer(new DiplomacyActionPayload(table, DiplomacyMenu.TRUCE));
                assertTrue(Diplomacy.isTruce(s.level));
                assertEquals(0, Currency.count(s.player, Faction.MYCILIAN));

                Diplomacy.endTruce(s.level, null);
                PacketDistributor.sendToServer(new DiplomacyActionPayload(table, DiplomacyMenu.TRUCE));
                // Right after the truce ends, a new request is turned away with a two-day
                // cooldown, 48000 ticks.
                assertTrue(shows(screenText(), text("diplomacy.sydaza.truce_cooldown", Diplomacy.timeText(2 * 24000L))));

                Minecraft.getInstance().setScreen(null);
                // Twelve blocks from the table a request gets no answer, so the screen closed
                // beforehand stays closed.
                s.stand(table.offset(12, 0, 0));
                PacketDistributor.sendToServer(new DiplomacyActionPayload(table, DiplomacyMenu.TRUCE));
                assertNull(Minecraft.getInstance().screen, "no reply beyond 8 blocks");
            } finally {
                noTruce(s);
            }
        }
    }

    @Test
    @DisplayName("D1 rules: a neutral player's gains go, reduced, to both peoples; the people left is charged at the declaration and at an oath to the other")
    void neutrality() {
        try (Scene s = new Scene()) {
            try {
                reputation(s, 30);
                FactionData.setAllegiance(s.player, Faction.MYCILIAN);
                // Declaring neutrality charges the people left: Mycilian reputation drops from 30
                // to 10.
                Neutrality.declare(s.player);
                assertTrue(FactionData.isNeutral(s.player));
                assertEquals(10, FactionData.reputation(s.player, Faction.MYCILIAN));
                // A gain of 20 with the Igneen is shared, reduced, with both peoples: each rises
                // by 12, Igneen from 30 to 42 and Mycilian from 10 to 22.
                MycilianReputation.addExact(s.player, Faction.IGNEEN, 20);
                assertEquals(42, FactionData.reputation(s.player, Faction.IGNEEN));
                assertEquals(22, FactionData.reputation(s.player, Faction.MYCILIAN));
                MycilianReputation.addExact(s.player, Faction.IGNEEN, -5);
                assertEquals(22, FactionData.reputation(s.player, Faction.MYCILIAN), "losses are not shared");
                // Swearing to the Igneen while neutral charges the Mycilians 20 again, from 22 to
                // 2, with a betrayal message naming them and the 20.
                FactionData.setAllegiance(s.player, Faction.IGNEEN);
                assertEquals(2, FactionData.reputation(s.player, Faction.MYCILIAN));
                assertTrue(saw(TestGame.output(), text("diplomacy.sydaza.neutral_betrayal",
                        Component.translatable(Faction.MYCILIAN.translationKey()), 20)));
            } finally {
                // Clears the former allegiance recorded when neutrality was declared.
                Neutrality.forgetFormer(s.player);
            }
        }
    }

    @Test
    @DisplayName("D3 rules: the seal is refused by a small colony or without honour; a second elder of the same people takes the promise over")
    void marriageRefusals() {
        try (Scene s = new Scene()) {
            ColonySavedData.Colony first = village(s, Faction.MYCILIAN, site(8));
            ColonySavedData.Colony second = village(s, Faction.MYCILIAN, site(9));
            ItemStack seal = new ItemStack(SocialItems.DIPLOMAT_SEAL.get());
            s.player.setItemInHand(InteractionHand.MAIN_HAND, seal);
            MycilianEntity elder = resident(s, first, ColonistRole.ELDER);
            s.stand(elder.blockPosition());
            reputation(s, 60);
            s.use(elder);
            // The first use is refused as too small, the message naming
            // PoliticalMarriage.MIN_LEVEL.
            assertTrue(saw(TestGame.output(), text("marriage.sydaza.too_small", PoliticalMarriage.MIN_LEVEL)));
            TestGame.command("sydaza colony prosper 200");
            // After the colony is grown, 59 is refused as not honoured, 60 being required, and the
            // seal holds no promise.
            reputation(s, 59);
            s.use(elder);
            assertTrue(saw(TestGame.output(), text("marriage.sydaza.not_honored", Component.translatable(Faction.MYCILIAN.translationKey()), 60)));
            assertNull(DiplomatSealItem.promise(seal));

            reputation(s, 60);
            s.use(elder);
            // At 60 the promise records the first colony; using an elder of the second Mycilian
            // colony, grown in turn, moves it there, and the seal is still a single item.
            assertEquals(first.center, DiplomatSealItem.promise(seal).center());
            MycilianEntity other = resident(s, second, ColonistRole.ELDER);
            s.stand(other.blockPosition());
            TestGame.command("sydaza colony prosper 200");
            s.use(other);
            assertEquals(second.center, DiplomatSealItem.promise(seal).center());
            assertEquals(1, seal.getCount());
        }
    }

    @Test
    @DisplayName("D5 rules: Spores on day 3 and Forges on day 8 of every 10, Lucioles on day 15 of every 30, and only every n-th cycle when spaced out")
    void festivalSchedule() {
        TestGame.game();
        int every = SydazaConfig.INSTANCE.festivalEveryCycles.get();
        try {
            // On the 10-day cycle, day 3 is Spores, 8 Forges and 13 is day 3 of the next cycle; 45
            // is day 15 of the second 30-day cycle, hence Lucioles; day 5 has none.
            assertEquals(Festivals.Festival.SPORES, Festivals.scheduled(3));
            assertEquals(Festivals.Festival.FORGES, Festivals.scheduled(8));
            assertEquals(Festivals.Festival.SPORES, Festivals.scheduled(13));
            assertEquals(Festivals.Festival.LUCIOLES, Festivals.scheduled(45));
            assertNull(Festivals.scheduled(5));
            // With 2 only every second cycle counts, the cycle being the day divided by the cycle
            // length: 13 is 10-day cycle 1 and gets nothing, 28 is cycle 2 and keeps Forges, 15 is
            // 30-day cycle 0 and keeps Lucioles, and 45 is cycle 1 and gets nothing.
            SydazaConfig.INSTANCE.festivalEveryCycles.set(2);
            assertNull(Festivals.scheduled(13));
            assertEquals(Festivals.Festival.FORGES, Festivals.scheduled(28));
            assertEquals(Festivals.Festival.LUCIOLES, Festivals.scheduled(15));
            assertNull(Festivals.scheduled(45));
        } finally {
            SydazaConfig.INSTANCE.festivalEveryCycles.set(every);
        }
    }
}
