/*
 * Spawns nomad merchants at camps and builds their trade lists through NeoForge event handlers.
 * create builds a nomad of a given kind and, when given a camp, leashes it there; populateCamps
 * and NomadRelays call it when a player tick finds a site near the player. The kind string stored
 * in the entity's persistent data drives the rest. onInteract sends sneaking clicks on camp
 * merchants to NomadRumors. Otherwise it builds the offers once through fillRare or fillLegendary
 * and resets their uses once per day. onTrade grants an advancement for legendary trades. The
 * sell, legendary, buy and map helpers each add one offer, and drop it when the item or target
 * cannot be found.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.NomadEntity;
import com.sydaza.sydaza.quests.LoreJournal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The travelling merchant nomads.
 *
 * <p>One or two of them are spawned at each nomad camp when a player comes near.
 *
 * <p>There are three kinds: the {@code camp} merchant keeps its default offers and can tell
 * rumours; the {@code rare} merchant sells seeds, amber, a lore page and a mine map and buys
 * raw materials; the {@code legendary} one sells expensive goods for emeralds and diamonds,
 * plus maps to the final dungeon and the meteor temple.
 */
@EventBusSubscriber(modid = "sydaza")
public final class NomadMerchants {

    /**
     * Keys in the nomad's persistent data: the kind string, the camp position packed with
     * BlockPos.asLong, whether the custom offers were built, and the day of the last restock.
     */
    public static final String MERCHANT_KEY = "sydaza_merchant";
    public static final String CAMP_KEY = "sydaza_camp";
    public static final String FILLED_KEY = "sydaza_offers_filled";
    private static final String RESTOCK_KEY = "sydaza_restock_day";

    /**
     * Kind strings stored under MERCHANT_KEY; create gives any value other than rare and legendary
     * the hunter name.
     */
    public static final String CAMP = "camp";
    public static final String RARE = "rare";
    public static final String LEGENDARY = "legendary";

    /**
     * Search radius for the rare merchant's mine map; when no mine lies within it, no map offer is
     * added.
     */
    private static final double MAP_RANGE = 6000D;
    private static final String LORE_PAGE_PREFIX = "page_de_lore_";

    private NomadMerchants() {}

    /**
     * Returns null when the entity type fails to create, and never adds the entity to the level,
     * so callers must call addFreshEntity. Camp maps to setKind 0, while rare and legendary both
     * map to 2. The nomad is centred on the block (x+0.5, z+0.5) with a random yaw. With a camp it
     * is marked persistent, gets despawn delay 0 and is kept within 9 blocks of the camp. Without
     * a camp it is finalized as an EVENT spawn and gets none of these settings.
     */
    public static @Nullable NomadEntity create(ServerLevelAccessor level, RandomSource random,
                                               BlockPos pos, String kind, @Nullable BlockPos camp) {
        NomadEntity nomad = ModEntities.NOMAD.get().create(level.getLevel());
        if (nomad == null) return null;
        nomad.setKind(kind.equals(CAMP) ? 0 : 2);
        nomad.setCustomName(Component.translatable(switch (kind) {
            case RARE -> "entity.sydaza.nomad_rare";
            case LEGENDARY -> "entity.sydaza.nomad_legendary";
            default -> "entity.sydaza.nomad_hunter";
        }));
        nomad.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360F, 0F);
        nomad.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
            camp != null ? MobSpawnType.STRUCTURE : MobSpawnType.EVENT, null);
        CompoundTag tag = nomad.getPersistentData();
        tag.putString(MERCHANT_KEY, kind);
        if (camp != null) {
            tag.putLong(CAMP_KEY, camp.asLong());
            nomad.setDespawnDelay(0);
            nomad.setPersistenceRequired();
            nomad.restrictTo(camp, 9);
            nomad.setWanderTarget(camp);
        }
        return nomad;
    }

    /**
     * Null for nomads that did not get a kind from create, so the handlers below leave those
     * nomads alone.
     */
    private static @Nullable String merchantOf(NomadEntity nomad) {
        CompoundTag tag = nomad.getPersistentData();
        return tag.contains(MERCHANT_KEY) ? tag.getString(MERCHANT_KEY) : null;
    }

    @SubscribeEvent
    public static void populateCamps(PlayerTickEvent.Post event) {
        // Runs for each non-spectator server player once every 100 ticks, which is every 5 seconds
        // at 20 ticks per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 0 || player.isSpectator())
            return;
        ServerLevel level = player.serverLevel();
        WorldStructures structures = WorldStructures.get(level);
        for (WorldStructures.Entry entry : structures.within(level, player.blockPosition(), 48D)) {
            if (!entry.kind().equals("camp_de_nomades") || !level.isLoaded(entry.pos()))
                continue;
            // A camp is populated only when markPopulated returns true. This call comes after the
            // load check, so an unloaded camp is not marked and is left for a later tick.
            if (!structures.markPopulated(level.dimension(), entry.pos())) continue;
            BlockPos camp = entry.pos();
            RandomSource random = level.random;
            // One or two merchants, each with a 40% chance to be the rare one.
            BlockPos[] spots = {camp.offset(-2, 0, 3), camp.offset(2, 0, -3)};
            // count is 1 or 2, so spots[i] never goes past the two fixed offsets.
            int count = 1 + random.nextInt(2);
            for (int i = 0; i < count; i++) {
                String kind = random.nextInt(100) < 40 ? RARE : CAMP;
                NomadEntity merchant = create(level, random, spots[i], kind, camp);
                if (merchant != null) level.addFreshEntity(merchant);
            }
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Only nomads that carry a camp position are re-leashed. The camp lives in persistent
        // data, so the 9-block restriction from create is rebuilt from it each time the nomad
        // joins a level.
        if (!(event.getEntity() instanceof NomadEntity nomad)
            || !nomad.getPersistentData().contains(CAMP_KEY)) return;
        BlockPos camp = BlockPos.of(nomad.getPersistentData().getLong(CAMP_KEY));
        nomad.restrictTo(camp, 9);
    }

    /** Sneak + click on a camp merchant = ask for rumours. Otherwise the trade screen opens
     *  as usual, after the offers are filled and restocked. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof NomadEntity nomad)
            || !(event.getLevel() instanceof ServerLevel level)) return;
        String kind = merchantOf(nomad);
        if (kind == null) return;
        // The rumour path needs a camp merchant that nobody is trading with. A name tag or lead in
        // the main hand skips it, so those items keep their usual effect.
        if (kind.equals(CAMP) && event.getEntity() instanceof ServerPlayer player
            && player.isSecondaryUseActive() && nomad.isAlive()
            && nomad.getTradingPlayer() == null
            && !player.getMainHandItem().is(Items.NAME_TAG)
            && !player.getMainHandItem().is(Items.LEAD)) {
            // The rumour is told only on the main-hand event, but both hand events are cancelled
            // so that neither falls through to the trade screen.
            if (event.getHand() == InteractionHand.MAIN_HAND)
                NomadRumors.tell(player, nomad, true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        CompoundTag tag = nomad.getPersistentData();
        // Offers are built once per nomad, tracked by FILLED_KEY. Camp merchants keep whatever
        // getOffers already holds. Rare and legendary lists are cleared and rebuilt around the
        // nomad's current position.
        if (!tag.getBoolean(FILLED_KEY)) {
            tag.putBoolean(FILLED_KEY, true);
            MerchantOffers offers = nomad.getOffers();
            if (!kind.equals(CAMP)) {
                offers.clear();
                if (kind.equals(RARE)) fillRare(offers, level, nomad.blockPosition(), nomad.getRandom());
                else fillLegendary(offers, level, nomad.blockPosition(), nomad.getRandom());
            }
        }
        // Non-legendary merchants restock once a day; lore pages are never restocked.
        if (!kind.equals(LEGENDARY)) {
            // A missing RESTOCK_KEY reads as 0, so the first interaction resets uses unless today
            // is 0; after that only a change of day does. Lore pages keep their single use, so
            // each rare merchant sells one page in total.
            long today = Quests.today(level);
            if (tag.getLong(RESTOCK_KEY) != today) {
                tag.putLong(RESTOCK_KEY, today);
                for (MerchantOffer offer : nomad.getOffers()) {
                    if (isLorePage(offer.getResult())) continue;
                    offer.resetUses();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (!(event.getAbstractVillager() instanceof NomadEntity nomad)
            || !(event.getEntity() instanceof ServerPlayer player)) return;
        // merchantOf may return null; calling equals on the constant keeps that case false.
        if (LEGENDARY.equals(merchantOf(nomad)))
            ModAdvancements.grant(player, "monde/marchand_legendaire");
    }

    /** The rare merchant's offers. */
    private static void fillRare(MerchantOffers offers, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each sell call reads emeralds, item id, count and uses: 12 emeralds buy 1
        // ambre_a_luciole, at most twice before a restock.
        sell(offers, 12, "sydaza:ambre_a_luciole", 1, 2);
        sell(offers, 10, "sydaza:ambre_a_insecte", 1, 2);
        sell(offers, 8, "sydaza:graines_des_trefonds", 6, 4);
        sell(offers, 8, "sydaza:graines_de_piment", 6, 4);
        sell(offers, 7, "sydaza:truffe_des_trefonds", 3, 4);
        sell(offers, 7, "sydaza:racine_de_basalte", 3, 4);
        sell(offers, 6, "sydaza:mousse_comestible", 4, 4);
        sell(offers, 6, "sydaza:graines_de_courge_de_cendre", 4, 4);
        sell(offers, 6, "sydaza:eclat_sporal", 3, 4);
        sell(offers, 6, "sydaza:braise_de_forge", 3, 4);
        // One random registered lore page, never the last letter.
        List<String> goodPages = new ArrayList<>();
        // Filtering here, rather than leaving sell to drop missing items, makes the random pick
        // always land on a page that can be sold.
        for (String page : LoreJournal.PAGES)
            if (!page.equals("derniere_lettre") && item("sydaza:" + LORE_PAGE_PREFIX + page) != null)
                goodPages.add(page);
        if (!goodPages.isEmpty())
            sell(offers, 8, "sydaza:" + LORE_PAGE_PREFIX
                + goodPages.get(random.nextInt(goodPages.size())), 1, 1);
        sell(offers, 9, "sydaza:corde_de_rappel", 1, 2);
        sell(offers, 5, "sydaza:lumiere_en_pot", 2, 4);
        // Costs 10 emeralds; map adds nothing when no abandoned mine lies within MAP_RANGE of the
        // merchant.
        map(offers, level, 10, WorldStructures.get(level).nearest(level, "mine_abandonnee", pos, MAP_RANGE), "map.sydaza.mine");
        // They also buy raw materials for an emerald.
        buy(offers, "sydaza:cristal_de_spore", 6);
        // As with cristal_de_spore, 6 pyrite_brute fetch one emerald, up to 12 times per restock;
        // ambre_fossile needs only 3.
        buy(offers, "sydaza:pyrite_brute", 6);
        buy(offers, "sydaza:ambre_fossile", 3);
    }

    /** Lore pages are excluded from the daily restock. */
    private static boolean isLorePage(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matches items by id. Any sydaza item whose path starts with the prefix counts as a
        // lore page.
        return "sydaza".equals(id.getNamespace()) && id.getPath().startsWith(LORE_PAGE_PREFIX);
    }

    /* ---- the legendary merchant: expensive goods and rare maps ---- */

    public static void fillLegendary(MerchantOffers offers, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each line costs emeralds plus diamonds, for example 32 emeralds and 2 diamonds for one
        // gabarit_d_amelioration_de_peuple. These offers have one use, and legendary merchants
        // never restock, so each one sells once.
        legendary(offers, 32, 2, "sydaza:gabarit_d_amelioration_de_peuple", 1);
        legendary(offers, 24, 1, "sydaza:cristal_d_echo", 3);
        legendary(offers, 40, 4, "sydaza:noyau_stellaire", 1);
        legendary(offers, 28, 2, "sydaza:lingot_de_fer_stellaire", 2);
        legendary(offers, 20, 1, "sydaza:ambre_a_luciole", 2);
        legendary(offers, 36, 3, "sydaza:coeur_de_meteorite", 1);
        // Map to the nearest known final dungeon, if any.
        BlockPos dungeon = FinalDungeon.nearestKnown(level, pos);
        // The sanctum map costs 30 emeralds and 2 diamonds. It is left out when FinalDungeon knows
        // no dungeon near pos.
        if (dungeon != null)
            offers.add(new MerchantOffer(
                new ItemCost(Items.EMERALD, 30),
                Optional.of(new ItemCost(Items.DIAMOND, 2)),
                MapHelper.make(level, dungeon, Component.translatable("map.sydaza.ancient_sanctum"),
                    MapDecorationTypes.RED_X), 1, 30, 0f));
        map(offers, level, 20, MeteorTempleFeature.nearest(level, pos), "map.sydaza.meteor_temple");
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 22),
            new ItemStack(Items.EXPERIENCE_BOTTLE, 16), 2, 20, 0f));
        offers.add(new MerchantOffer(new ItemCost(Items.DIAMOND, 4), new ItemStack(Items.TOTEM_OF_UNDYING), 1, 30, 0f));
        // Netherite scrap appears on about half of the legendary merchants, decided once when the
        // offers are built.
        if (random.nextBoolean())
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 26),
                new ItemStack(Items.NETHERITE_SCRAP, 2), 1, 30, 0f));
    }

    /**
     * Returns null both for ids that do not parse and for ids missing from the item registry,
     * which lets every helper drop its offer quietly.
     */
    private static @Nullable Item item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
    }

    /**
     * Sale offers give the merchant 10 experience and use a 0.05 price multiplier, so demand can
     * shift the emerald cost.
     */
    private static void sell(MerchantOffers offers, int emeralds, String id, int count, int uses) {
        Item item = item(id);
        if (item != null)
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                new ItemStack(item, count), uses, 10, 0.05f));
    }

    /**
     * Unlike sell, this uses a price multiplier of 0, which keeps the cost fixed; each offer has
     * one use and gives 30 experience.
     */
    private static void legendary(MerchantOffers offers, int emeralds, int diamonds, String id, int count) {
        Item item = item(id);
        if (item != null)
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                Optional.of(new ItemCost(Items.DIAMOND, diamonds)),
                new ItemStack(item, count), 1, 30, 0f));
    }

    /** The merchant buys {@code count} of the item for one emerald. */
    private static void buy(MerchantOffers offers, String id, int count) {
        // The roles are reversed here: the item stack is the cost and one emerald is the result,
        // with 12 uses and 2 experience.
        Item item = item(id);
        if (item != null)
            offers.add(new MerchantOffer(new ItemCost(item, count),
                new ItemStack(Items.EMERALD, 1), 12, 2, 0.05f));
    }

    private static void map(MerchantOffers offers, ServerLevel level, int emeralds, @Nullable BlockPos target, String name) {
        // A null target means the structure lookup found nothing, and then no map is offered.
        if (target == null) return;
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
            MapHelper.make(level, target, Component.translatable(name), MapDecorationTypes.RED_X),
            1, 10, 0.05f));
    }
}
