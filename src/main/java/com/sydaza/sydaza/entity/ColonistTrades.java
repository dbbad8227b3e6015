/*
 * Builds the emerald-priced trade lists that colonists offer, by role, with a Mycilian variant and
 * a variant for every other faction. `fill` appends a role's static table and then hands it to
 * `Currency.convertOffers`. `beforeTrade` runs when a colonist is about to trade: it converts the
 * current offers and, for colonists that are not wild, calls `addOffers`, which appends one-time
 * extras gated by colony level or biome. A bit mask in the entity's persistent data records which
 * extras were already added. `purchases` and `extraPurchases` rebuild the same tables on demand to
 * list what a faction buys, and `applyPriceFactor` cuts sale prices by the player's reputation.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.colony.dev.DevTags;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.food.ModPotions;
import com.sydaza.sydaza.world.biome.ModBiomes;
import com.sydaza.sydaza.world.structure.WorldStructures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

/**
 * Trade tables for colonists, by role and faction, plus the offers that
 * are added on later visits as the colony grows.
 */
public final class ColonistTrades {
    public static final int SELL_COUNT = 6;
    public static final int RARE_START = 11;
    /** Persistent-data key of the bit mask marking extra offers already added. */
    private static final String EXTRAS = "sydaza_extra_offers";

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private ColonistTrades() {}

    /** Full trade table from static data, converted to the faction's currency. */
    public static void fill(MerchantOffers offers, ColonistRole role, Faction sp) {
        // Conversion runs after the whole table is appended, so every offer built from the
        // emerald-based helpers below passes through `Currency.convertOffers` exactly once here.
        fillOffers(offers, role, sp);
        Currency.convertOffers(offers, sp);
    }

    private static void fillOffers(MerchantOffers offers, ColonistRole role, Faction sp) {
        // Only `Faction.MYCILIAN` selects the first item of each ternary; every other faction gets
        // the second one.
        boolean m = sp == Faction.MYCILIAN;
        switch (role) {
            case MERCHANT -> {
                // `sell(price, item, count, maxUses)` reads as: 1 emerald buys 4 seeds, and the
                // offer can be used 12 times before it locks.
                offers.add(sell(1, m ? ModItems.DEEP_WHEAT_SEEDS.get() : ModItems.EMBER_PEPPER_SEEDS.get(), 4, 12));
                offers.add(sell(2, ModItems.CAMP_BREAD.get(), 2, 8));
                offers.add(sell(3, m ? ModItems.MINER_STEW.get() : ModItems.EMBER_STEW.get(), 1, 8));
                offers.add(sell(6, m ? ModBlocks.RESONANT_SOIL.get() : ModBlocks.ASH_SOIL.get(), 4, 6));
                offers.add(sell(8, ModItems.LOTTERY_TICKET.get(), 1, 8));
                offers.add(sell(7, m ? ModItems.MYCILIAN_HOE.get() : ModItems.EMBER_ROD.get(), 1, 4));
                // `buy(item, count, maxUses)` is the reverse direction: the colonist takes 8 of
                // the faction's staple crop for 1 emerald, up to 16 times.
                offers.add(buy(staple(sp), 8, 16));
                // raw metal and shards
                offers.add(buy(Items.RAW_IRON, 8, 16));
                offers.add(buy(Items.RAW_COPPER, 10, 16));
                offers.add(buy(Items.RAW_GOLD, 4, 12));
                offers.add(buy(m ? Items.AMETHYST_SHARD : Items.QUARTZ, 6, 12));
                offers.add(sell(12, Items.DIAMOND, 1, 4));
                offers.add(sell(4, Items.EXPERIENCE_BOTTLE, 3, 8));
            }
            case COOK -> {
                offers.add(sell(1, ModItems.CAMP_BREAD.get(), 4, 12));
                offers.add(sell(2, m ? ModItems.MINER_STEW.get() : ModItems.EMBER_STEW.get(), 2, 10));
                offers.add(sell(3, m ? Items.GOLDEN_CARROT : ModItems.GRILLED_CARP.get(), 3, 8));
                offers.add(sell(5, m ? Items.RABBIT_STEW : ModItems.CARP_SKEWER.get(), 1, 4));
                // food and drink, offered only if the item is registered
                sellIf(offers, 2, m ? "fromage_de_champignon" : "pain_de_scories", 2, 8);
                sellIf(offers, 3, m ? "hydromel_de_spores" : "grog_de_braise", 1, 6);
                sellIf(offers, 3, "biere_des_tunnels", 1, 6);
                offers.add(buy(staple(sp), 6, 16));
                offers.add(buy(m ? Items.GLOW_BERRIES : ModItems.LAVA_CARP.get(), 8, 12));
                offers.add(buy(m ? Items.BROWN_MUSHROOM : Items.WARPED_FUNGUS, 8, 12));
            }
            case MINER -> {
                offers.add(sell(1, Items.COAL, 8, 16));
                offers.add(sell(2, Items.LANTERN, 2, 12));
                offers.add(sell(4, Items.RAW_COPPER, 12, 8));
                offers.add(sell(6, Items.RAW_IRON, 8, 8));
                offers.add(buy(Items.COAL, 16, 16));
                offers.add(buy(Items.RAW_IRON, 6, 16));
                offers.add(buy(m ? Items.REDSTONE : Items.QUARTZ, 12, 12));
                offers.add(buy(m ? Items.LAPIS_LAZULI : Items.GLOWSTONE_DUST, 8, 12));
            }
            case APOTHECARY -> {
                // Potions go through `sellStack` because the result is a prebuilt stack carrying
                // its potion contents, not a plain item and count.
                offers.add(sellStack(3, potion(m ? Potions.NIGHT_VISION : Potions.FIRE_RESISTANCE), 8));
                offers.add(sellStack(3, potion(m ? Potions.REGENERATION : Potions.STRENGTH), 8));
                offers.add(sellStack(4, potion(Potions.HEALING), 8));
                offers.add(sellStack(4, potion(m ? Potions.FIRE_RESISTANCE : Potions.LEAPING), 8));
                offers.add(sellStack(5, potion(Potions.STRONG_SWIFTNESS), 6));
                offers.add(sell(6, ModGear.SURVIVAL_ELIXIR.get(), 1, 4));
                offers.add(sell(14, ModGear.RETURN_POTION.get(), 1, 3));
                offers.add(buy(m ? ModItems.GLOW_CAP.get() : Items.BLAZE_POWDER, 6, 16));
                offers.add(buy(m ? Items.RED_MUSHROOM : Items.MAGMA_CREAM, 8, 16));
                offers.add(buy(m ? Items.SPIDER_EYE : Items.GLOWSTONE_DUST, 6, 12));
                // the faction's own brews and their antidotes
                offers.add(sellStack(4, potion(m ? ModPotions.SPORES : ModPotions.INNER_BURN), 6));
                offers.add(sellStack(4, potion(m ? ModPotions.SPORE_ANTIDOTE : ModPotions.ASH_ANTIDOTE), 6));
                offers.add(sellStack(9, potion(ModPotions.GOOD_REPUTATION), 3));
            }
            case GUARD -> {
                offers.add(sell(2, Items.ARROW, 16, 12));
                sellIf(offers, 12, m ? "bouclier_mycilien" : "bouclier_igneen", 1, 3);
                offers.add(sell(9, m ? ModItems.MYCILIAN_PIKE.get() : ModItems.IGNEEN_HALBERD.get(), 1, 3));
                offers.add(sell(12, m ? ModItems.MYCILIAN_SWORD.get() : ModItems.MAGMA_SWORD.get(), 1, 3));
                offers.add(sell(8, m ? ModItems.MYCILIAN_HELMET.get() : ModItems.IGNEEN_HELMET.get(), 1, 2));
                offers.add(sell(16, m ? ModItems.MYCILIAN_CHESTPLATE.get() : ModItems.IGNEEN_CHESTPLATE.get(), 1, 2));
                sellIf(offers, 24, m ? "faux_mycilienne" : "masse_de_forge", 1, 1);
                offers.add(buy(Items.BONE, 16, 16));
                offers.add(buy(Items.IRON_INGOT, 4, 12));
            }
            case MAGE -> {
                offers.add(sell(14, m ? ModItems.MYCILIAN_STAFF.get() : ModItems.IGNEEN_STAFF.get(), 1, 2));
                offers.add(sellStack(6, potion(m ? ModPotions.LONG_SPORES : ModPotions.LONG_INNER_BURN), 4));
                offers.add(sellStack(8, potion(ModPotions.STRONG_VEIN), 4));
                offers.add(sell(1, Items.PAPER, 6, 12));
                offers.add(sell(3, Items.BOOK, 2, 8));
                offers.add(buy(Items.LAPIS_LAZULI, 8, 12));
                buyIf(offers, m ? "cristal_de_spore" : "pyrite_brute", 4, 12);
            }
            case FARMER -> {
                offers.add(sell(1, m ? ModItems.DEEP_WHEAT_SEEDS.get() : ModItems.EMBER_PEPPER_SEEDS.get(), 6, 12));
                sellIf(offers, 2, m ? "truffe_des_trefonds" : "graines_de_courge_de_cendre", 4, 8);
                sellIf(offers, 2, m ? "mousse_comestible" : "racine_de_basalte", 4, 8);
                sellIf(offers, 6, m ? "pousse_d_arbre_champignon" : "pousse_de_saule_de_braise", 1, 4);
                sellIf(offers, 3, m ? "engrais_de_spores" : "cendre_fertilisante", 4, 8);
                offers.add(buy(staple(sp), 12, 16));
                offers.add(buy(Items.BONE_MEAL, 16, 12));
            }
            // Besides the fixed offers, the archivist loops over eight tapestry names, prefixes
            // each with "tapisserie_", and offers each registered one for 10 emeralds with a
            // single use.
            case ARCHIVIST -> {
                offers.add(sell(2, Items.MAP, 1, 8));
                offers.add(sell(3, Items.WRITABLE_BOOK, 1, 6));
                offers.add(sell(2, Items.BOOK, 2, 8));
                // tapestries
                for (String k : new String[]{"origine_mycilienne", "origine_igneenne",
                        "grande_fracture", "reine", "seigneur", "gardien",
                        "pluie_de_meteores", "ancien_corrompu"})
                    sellIf(offers, 10, "tapisserie_" + k, 1, 1);
                offers.add(buy(Items.PAPER, 24, 16));
                offers.add(buy(Items.INK_SAC, 5, 12));
            }
            case BREEDER -> {
                offers.add(sell(1, Items.EGG, 8, 12));
                offers.add(sell(2, Items.BEEF, 4, 10));
                offers.add(sell(2, Items.WHITE_WOOL, 4, 10));
                offers.add(sell(2, Items.LEATHER, 3, 8));
                offers.add(sell(1, m ? Items.MUSHROOM_STEW : Items.COOKED_CHICKEN, 1, 8));
                offers.add(buy(Items.WHEAT, 16, 16));
                offers.add(buy(Items.WHEAT_SEEDS, 24, 16));
            }
            case FISHER -> {
                // The fisher branches in a block rather than per item because the two factions
                // sell different numbers of offers.
                if (m) {
                    offers.add(sell(2, Items.COD, 6, 12));
                    offers.add(sell(2, Items.SALMON, 4, 12));
                    sellIf(offers, 3, "anguille_aveugle", 2, 8);
                    sellIf(offers, 4, "anguille_aveugle_grillee", 2, 8);
                    offers.add(sell(5, Items.FISHING_ROD, 1, 3));
                } else {
                    offers.add(sell(2, ModItems.LAVA_CARP.get(), 6, 12));
                    sellIf(offers, 2, "anguille_de_magma", 4, 12);
                    offers.add(sell(3, ModItems.GRILLED_CARP.get(), 2, 8));
                    sellIf(offers, 4, "anguille_de_magma_grillee", 2, 8);
                    offers.add(sell(5, ModItems.EMBER_ROD.get(), 1, 3));
                }
                offers.add(buy(Items.STRING, 10, 16));
                offers.add(buy(Items.STICK, 32, 16));
            }
            case BUILDER -> {
                // palisades, traps and towers
                sellIf(offers, 4, m ? "palissade_mycilienne" : "palissade_igneenne", 8, 8);
                sellIf(offers, 4, m ? "piege_a_spores" : "piege_a_braise", 2, 6);
                sellIf(offers, 12, "tour_d_archers", 1, 2);
                // zone signs
                sellIf(offers, 2, "panneau_de_zone_champ", 1, 4);
                sellIf(offers, 2, "panneau_de_zone_mine", 1, 4);
                sellIf(offers, 2, "panneau_de_zone_entrepot", 1, 4);
                sellIf(offers, 3, m ? "briques_de_sporite" : "briques_de_basalte_igneen", 8, 12);
                offers.add(sell(2, Items.SCAFFOLDING, 8, 8));
                offers.add(buy(Items.COBBLESTONE, 32, 16));
                offers.add(buy(Items.OAK_LOG, 12, 16));
            }
            case BARD -> {
                offers.add(sell(10, m ? Items.MUSIC_DISC_MALL : Items.MUSIC_DISC_BLOCKS, 1, 2));
                offers.add(sell(10, m ? Items.MUSIC_DISC_CHIRP : Items.MUSIC_DISC_CAT, 1, 2));
                offers.add(sell(2, Items.NOTE_BLOCK, 1, 8));
                offers.add(sell(8, Items.JUKEBOX, 1, 3));
                offers.add(sell(6, Items.BELL, 1, 3));
                offers.add(buy(Items.STRING, 12, 16));
                offers.add(buy(Items.AMETHYST_SHARD, 4, 12));
            }
            case ELDER -> {
                offers.add(sell(4, ModGear.CHIEF_BREAD.get(), 1, 8));
                offers.add(sell(6, m ? ModDecor.MYCILIAN_PATTERN.get() : ModDecor.IGNEEN_PATTERN.get(), 1, 4));
                offers.add(sell(3, m ? DecorBlocks.SPORE_LAMP.get() : DecorBlocks.EMBER_LAMP.get(), 1, 8));
                offers.add(sell(10, ModDecor.GROWTH_BLOCK.get(), 1, 4));
                offers.add(sell(12, ModDecor.THRONE.get(), 1, 3));
                offers.add(sell(14, ModDecor.COLONY_CHEST.get(), 1, 3));
            }
        }
    }

    /** Converts the offers and, for colony members, adds state-driven trades before trading. */
    public static void beforeTrade(MycilianEntity e) {
        // Offers are only changed on the server side; on any other level the method does nothing.
        if (!(e.level() instanceof ServerLevel server)) return;
        Currency.convertOffers(e.getOffers(), e.getFaction());
        // Wild colonists get currency conversion only and never receive the state-driven extras or
        // their persistent flag.
        if (e.isWild()) return;
        // `addOffers` appends offers priced in emeralds, so `convertOffers` is called a second
        // time right after it so that the new offers are converted too.
        addOffers(server, e);
        // convert the offers just added as well
        Currency.convertOffers(e.getOffers(), e.getFaction());
    }

    /** Appends state-driven trades, each only once per colonist. */
    private static void addOffers(ServerLevel server, MycilianEntity e) {
        // The extras mask lives in the entity's persistent data, so it survives saves. A missing
        // key reads as 0, which means no extra has been added yet.
        CompoundTag tag = e.getPersistentData();
        int flags = tag.getInt(EXTRAS);
        int before = flags;
        boolean m = e.getFaction() == Faction.MYCILIAN;
        ColonySavedData.Colony col = ColonyMorale.colonyOf(server, e);
        // Without a colony the level counts as 1, so offers gated on level 4 or 5 stay locked, and
        // their bits stay clear so they are checked again on a later visit.
        int colonyLevel = col == null ? 1 : col.level;
        MerchantOffers offers = e.getOffers();

        switch (e.getRole()) {
            case MAGE -> {
                // Bit 1 means something different for each role (enchanted book, maps, spawn egg,
                // feast, fish check); it only records that the role's first extra has run.
                if ((flags & 1) == 0) {
                    server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                            .getHolder(m ? Enchantments.PROJECTILE_PROTECTION : Enchantments.FIRE_PROTECTION)
                            .ifPresent(h -> offers.add(sellStack(10,
                                    EnchantedBookItem.createForEnchantment(
                                            new EnchantmentInstance(h, 2)), 2)));
                    // The bit is set even when the enchantment is absent from the registry, so a
                    // missing enchantment is never retried.
                    flags |= 1;
                }
            }
            case ARCHIVIST -> {
                if ((flags & 1) == 0) {
                    // Maps are built once from the colonist's position at that moment, so they
                    // point to structures near where the first trade happened.
                    archiveMaps(server, e.blockPosition(), offers);
                    flags |= 1;
                }
                if ((flags & 2) == 0) {
                    Item tar = modItem("ambre_a_insecte");
                    // `modItem` returns air for an unregistered name, and the amber offer is
                    // skipped then; bit 2 is still set.
                    if (tar != Items.AIR)
                        offers.add(new MerchantOffer(new ItemCost(tar, 1), new ItemStack(Items.EMERALD, 5), 4, 10, 0.05F));
                    flags |= 2;
                }
                // enchanted books from colony level 5
                if (colonyLevel >= 5 && (flags & 4) == 0) {
                    // Bit 4 is set only inside this branch. For example, a level-3 colony leaves
                    // it clear, and once the colony reaches level 5 the next trade adds the 48-
                    // and 32-emerald books.
                    capitalBook(server, offers, ModEnchantments.INDESTRUCTIBLE, 48);
                    capitalBook(server, offers, ModEnchantments.ANVIL_REST, 32);
                    flags |= 4;
                }
            }
            // From colony level 4 the breeder sells a spawn egg.
            case BREEDER -> {
                // As with the cook, the bit is only set once the level check passes, so the egg
                // appears on the first trade after the colony reaches level 4.
                if (colonyLevel >= 4 && (flags & 1) == 0) {
                    sellIf(offers, 16, m ? "escargot_lumineux_spawn_egg" : "scarabee_de_braise_spawn_egg", 1, 1);
                    flags |= 1;
                }
            }
            // From colony level 4 the cook sells a feast.
            case COOK -> {
                if (colonyLevel >= 4 && (flags & 1) == 0) {
                    sellIf(offers, 6, m ? "festin_mycilien" : "festin_igneen", 1, 4);
                    flags |= 1;
                }
            }
            // Igneen fishers sell only the catches native to the colony's biome.
            case FISHER -> {
                // Only non-Mycilian fishers get this adjustment, and it runs once per colonist.
                if (!m && (flags & 1) == 0) {
                    // The biome is read at the colony center when there is a colony and at the
                    // colonist's own position otherwise, so a colony fisher standing outside the
                    // colony's biome still follows the colony.
                    BlockPos site = (col != null ? col.center : e.blockPosition());
                    boolean pgm = server.getBiome(site).is(ModBiomes.FOURNAISE_PROFONDE);
                    boolean crab = server.getBiome(site).is(ModBiomes.DELTA_DE_BRAISE);
                    Item pgmFish = modItem("poisson_obsidienne");
                    Item crabItem = modItem("crabe_de_basalte");
                    // This drops sales of the obsidian fish or the basalt crab when the site is
                    // not in the matching biome. The `!= Items.AIR` checks keep an unregistered
                    // name from matching offers whose result is air.
                    offers.removeIf(o -> (!pgm && o.getResult().is(pgmFish) && pgmFish != Items.AIR)
                            || (!crab && o.getResult().is(crabItem) && crabItem != Items.AIR));
                    // These checks run after the removal, so a catch that is still present is not
                    // added a second time.
                    boolean hasPgm = offers.stream().anyMatch(o -> o.getResult().is(pgmFish));
                    boolean hasCrab = offers.stream().anyMatch(o -> o.getResult().is(crabItem));
                    if (pgm && !hasPgm) sellIf(offers, 3, "poisson_obsidienne", 2, 8);
                    if (crab && !hasCrab) sellIf(offers, 4, "crabe_de_basalte", 2, 8);
                    flags |= 1;
                }
            }
            default -> { }
        }

        // Extra buy offers by role, added once.
        if ((flags & 8) == 0 && e.getRole() != ColonistRole.MERCHANT) {
            // The merchant is left out here and its bit 8 is never set; every other role appends
            // its extra purchases at most once.
            offers.addAll(extraPurchases(e.getRole(), e.getFaction()));
            flags |= 8;
        }
        // The tag is written only when at least one bit changed, so repeated trades with nothing
        // new leave the persistent data untouched.
        if (flags != before) tag.putInt(EXTRAS, flags);
    }

    /** The role's extra buy offers, converted to the faction's currency. */
    public static List<MerchantOffer> extraPurchases(ColonistRole role, Faction sp) {
        // The four-argument `buy` lets these offers pay more than 1 emerald. For example, the
        // miner takes 1 diamond for 3 emeralds, up to 4 times.
        boolean m = sp == Faction.MYCILIAN;
        MerchantOffers extra = new MerchantOffers();
        switch (role) {
            case MINER -> extra.add(buy(Items.DIAMOND, 1, 3, 4));
            case GUARD -> {
                extra.add(buy(Items.ROTTEN_FLESH, 32, 1, 12));
                extra.add(buy(Items.GUNPOWDER, 8, 1, 12));
                buyIf(extra, m ? "bave_lumineuse" : "chitine_de_braise", 12, 12);
            }
            case MAGE -> extra.add(buy(Items.ENDER_PEARL, 2, 1, 8));
            case FARMER -> {
                buyIf(extra, m ? "truffe_des_trefonds" : "courge_de_cendre", 8, 12);
            }
            case BREEDER -> extra.add(buy(Items.FEATHER, 16, 1, 12));
            case FISHER -> buyIf(extra, m ? "anguille_aveugle" : "anguille_de_magma", 6, 12);
            default -> { }
        }
        // The list is converted here, so callers such as `addOffers` and `purchases` receive
        // offers already in the faction's currency.
        Currency.convertOffers(extra, sp);
        return extra;
    }

    /** Every purchase offer of every role for the given faction. */
    public static List<MerchantOffer> purchases(Faction sp) {
        // Each role's table is rebuilt in a temporary list through `fill`, so the result matches
        // what a fresh colonist of that role would offer before any state-driven extras.
        List<MerchantOffer> out = new ArrayList<>();
        for (ColonistRole r : ColonistRole.values()) {
            MerchantOffers tmp = new MerchantOffers();
            fill(tmp, r, sp);
            tmp.addAll(extraPurchases(r, sp));
            // Only offers that `Currency.isPurchase` accepts are kept. Items bought by several
            // roles, such as the staple crop, appear once per role because nothing merges
            // duplicates.
            for (MerchantOffer o : tmp) if (Currency.isPurchase(o)) out.add(o);
        }
        // the archivist's amber purchase as well
        Item tar = modItem("ambre_a_insecte");
        // The amber purchase is added by `addOffers` and not by `fill`, so it is rebuilt here with
        // the same terms: 1 amber for 5 emeralds, 4 uses.
        if (tar != Items.AIR) {
            MerchantOffers t = new MerchantOffers();
            t.add(new MerchantOffer(new ItemCost(tar, 1), new ItemStack(Items.EMERALD, 5), 4, 10, 0.05F));
            Currency.convertOffers(t, sp);
            out.addAll(t);
        }
        return out;
    }

    /** One level-1 enchanted book for emeralds; an enchantment missing from the
     *  registry adds no offer. */
    private static void capitalBook(ServerLevel server, MerchantOffers offers,
                                    ResourceKey<Enchantment> ench, int price) {
        // `registryOrThrow` fails if the enchantment registry itself is absent, while a missing
        // key just leaves `ifPresent` empty. Each book has one use and gives 30 experience.
        server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(ench)
                .ifPresent(h -> offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, price),
                        EnchantedBookItem.createForEnchantment(
                                new EnchantmentInstance(h, 1)),
                        1, 30, 0.05F)));
    }

    /** Map offers for the nearest structures of each known type. */
    private static void archiveMaps(ServerLevel server, BlockPos at, MerchantOffers offers) {
        // The two arrays below are parallel: `cost[i]` is the emerald price of the map to
        // `types[i]`, so both must keep the same length and order.
        WorldStructures ws = WorldStructures.get(server);
        String[] types = {"ruines_myciliennes", "ruines_igneennes", "mine_abandonnee",
                "avant_poste", "temple_meteorique", "puits_geant", "labyrinthe_du_ver", "sanctuaire_de_l_ancien"};
        int[] cost = {8, 8, 8, 10, 12, 8, 14, 24};
        for (int i = 0; i < types.length; i++) {
            // Structure types with nothing found within the 3000.0 radius given to `nearest`
            // return null and add no map.
            BlockPos p = ws.nearest(server, types[i], at, 3000.0);
            if (p == null) continue;
            offers.add(mapOffer(server, p, types[i], cost[i]));
        }
        // plus the nearest structure in the archivist map tag
        BlockPos sealed = server.findNearestMapStructure(DevTags.ARCHIVIST_MAPS, at, 48, false);
        // This map is labeled with the key "place.sydaza.ancient" and costs 16 emeralds; it is
        // added only if the tag lookup finds a structure.
        if (sealed != null) offers.add(mapOffer(server, sealed, "ancient", 16));
    }

    /** A map to the target, named after the place, marked with a red X. */
    private static MerchantOffer mapOffer(ServerLevel server, BlockPos p, String type, int cost) {
        // The map's name is a translatable "map.sydaza.archive" component whose argument is
        // "place.sydaza." plus the type string, so each type string needs a matching translation
        // key.
        ItemStack map = MapHelper.make(server, p,
                Component.translatable("map.sydaza.archive", Component.translatable("place.sydaza." + type)),
                MapDecorationTypes.RED_X);
        // Each map can be bought once and gives 5 experience.
        return new MerchantOffer(new ItemCost(Items.EMERALD, cost), map, 1, 5, 0.05F);
    }

    /** Whether the offer is a sale, per {@link Currency}. */
    public static boolean isSale(MerchantOffer offer) {
        // Sale detection is left to `Currency`, so it still works after offers have been converted
        // away from emeralds.
        return Currency.isSale(offer);
    }

    /**
     * Reputation lowers sale prices through the vanilla special-price
     * slot. Purchase prices are untouched.
     */
    public static void applyPriceFactor(MerchantOffers offers, Player player) {
        double f = ModEffects.reputationPriceFactor(player);
        // A factor of 1.0 or more means no discount, so offers are left as they are and reputation
        // never raises prices here.
        if (f >= 1.0) return;
        for (MerchantOffer o : offers) {
            if (!isSale(o)) continue;
            // The discount is the floored share of the base cost. For example, a cost of 12 with
            // factor 0.8 gives floor(12 × 0.2) = 2, while a cost of 4 with factor 0.9 gives
            // floor(0.4) = 0 and no change.
            int off = (int) Math.floor(o.getBaseCostA().getCount() * (1.0 - f));
            // `addToSpecialPriceDiff` adds to the offer's existing special-price difference
            // instead of replacing it.
            if (off > 0) o.addToSpecialPriceDiff(-off);
        }
    }

    /**
     * A sale that is added only if `item` names a registered item in the sydaza namespace.
     */
    private static void sellIf(MerchantOffers offers, int price, String item, int count, int maxUses) {
        Item it = modItem(item);
        if (it != Items.AIR) offers.add(sell(price, it, count, maxUses));
    }

    /**
     * The purchase counterpart of `sellIf`; it always pays 1 emerald.
     */
    private static void buyIf(MerchantOffers offers, String item, int count, int maxUses) {
        Item it = modItem(item);
        if (it != Items.AIR) offers.add(buy(it, count, maxUses));
    }

    /**
     * Looks up sydaza:path in the built-in item registry, which gives air for unknown names;
     * callers compare against `Items.AIR` to detect that.
     */
    private static Item modItem(String path) {
        return BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("sydaza", path));
    }

    /** The faction's staple crop. */
    public static ItemLike staple(Faction sp) {
        // Every faction other than Mycilian gets the ember pepper, matching the binary choice used
        // throughout the tables.
        return sp == Faction.MYCILIAN ? ModItems.DEEP_WHEAT.get() : ModItems.EMBER_PEPPER.get();
    }

    // --- price builders -----------------------------------------------

    /** The colony sells: {@code emeralds} emeralds buy {@code count} items. */
    private static MerchantOffer sell(int emeralds, ItemLike item, int count, int maxUses) {
        // Every sale built here gives 2 experience per trade and uses a 0.05 price multiplier.
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                new ItemStack(item, count), maxUses, 2, 0.05f);
    }

    /**
     * Same terms as `sell`, but the result stack is passed in whole, so potions and enchanted
     * books keep their data.
     */
    private static MerchantOffer sellStack(int emeralds, ItemStack result, int maxUses) {
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                result, maxUses, 2, 0.05f);
    }

    /** The colony buys: {@code count} items pay 1 emerald. */
    private static MerchantOffer buy(ItemLike item, int count, int maxUses) {
        // Fixes the payout at 1 emerald.
        return buy(item, count, 1, maxUses);
    }

    /**
     * Purchases give the same 2 experience and 0.05 multiplier as sales, with the item as the cost
     * and emeralds as the result.
     */
    private static MerchantOffer buy(ItemLike item, int costCount, int emeralds, int maxUses) {
        return new MerchantOffer(new ItemCost(item, costCount),
                new ItemStack(Items.EMERALD, emeralds), maxUses, 2, 0.05f);
    }

    private static ItemStack potion(Holder<Potion> type) {
        // Builds a regular drinkable potion stack, not a splash or lingering one, holding the
        // given potion type.
        return PotionContents.createItemStack(Items.POTION, type);
    }
}
