/*
 * Handles a player's right-click on a smith. Hostile reputation gets a refusal and an empty hand
 * gets a greeting; otherwise sneaking leads to an upgrade and a plain click to a repair. Both
 * paths work out a material cost and scale it by the player's price factor. They count the
 * matching items first and remove them only once the full cost is there, so a player who is short
 * loses nothing. A finished job plays the smith's work effects and may add reputation through the
 * daily-capped service gain.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Services du forgeron : clic droit avec un objet en main pour le réparer, accroupi pour
 * l'améliorer.
 */
public final class SmithServices {
    /**
     * Les chaînes d'amélioration : même type d'outil, matériau du cran supérieur.
     */
    private static final Item[][] CHAINS = {
            {Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE},
            {Items.WOODEN_AXE, Items.STONE_AXE, Items.IRON_AXE, Items.DIAMOND_AXE},
            {Items.WOODEN_SHOVEL, Items.STONE_SHOVEL, Items.IRON_SHOVEL, Items.DIAMOND_SHOVEL},
            {Items.WOODEN_HOE, Items.STONE_HOE, Items.IRON_HOE, Items.DIAMOND_HOE},
            {Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD}
    };
    /** Coût de base d'une amélioration, par type d'outil. */
    private static final int[] KIND_COST = {3, 3, 1, 2, 2};
    /** Matériau demandé pour quitter le cran i. */
    private static final Item[] STEP_MATERIAL = {Items.COBBLESTONE, Items.IRON_INGOT, Items.DIAMOND};

    private SmithServices() {}

    /**
     * Reputation is read once here and passed down, so the discount and trust checks use its value
     * from before any reputation this service earns.
     */
    public static void talk(ServerPlayer player, MycilianEntity smith) {
        Faction faction = smith.getFaction();
        int rep = MycilianReputation.get(player, faction);
        MycilianReputation.Level level = MycilianReputation.levelOf(rep);
        if (level == MycilianReputation.Level.HOSTILE) {
            player.displayClientMessage(Component.translatable("smith.sydaza.refuses"), true);
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    rep >= MycilianReputation.HONORED_AT
                            ? "smith.sydaza.greeting_honored" : "smith.sydaza.greeting"), false);
            return;
        }
        if (player.isShiftKeyDown()) {
            upgrade(player, smith, faction, held, rep);
        } else {
            repair(player, smith, faction, held, rep);
        }
    }

    private static void repair(ServerPlayer player, MycilianEntity smith, Faction faction, ItemStack held,
                               int rep) {
        if (!held.isDamageableItem()) {
            player.displayClientMessage(Component.translatable("smith.sydaza.not_repairable"), true);
            return;
        }
        if (!held.isDamaged()) {
            player.displayClientMessage(Component.translatable("smith.sydaza.no_damage"), true);
            return;
        }
        // Null when the item is neither a tiered tool nor armor; an empty ingredient also means
        // the smith has no material to ask for.
        Ingredient material = repairMaterial(held);
        if (material == null || material.isEmpty()) {
            player.displayClientMessage(Component.translatable("smith.sydaza.cannot_repair"), true);
            return;
        }
        // Une unité de matériau par quart de durabilité perdue, moins les décotes de réputation et de faction.
        int cost = Math.max(1, (int) Math.ceil(4.0 * held.getDamageValue() / held.getMaxDamage()));
        // Example: 1000 damage out of 1561 gives ceil(2.56) = 3 units. A friend (rep 20 to 59)
        // gets 1 off and an Igneen smith 1 more, leaving 1. Each step clamps to at least 1, so a
        // repair is never free.
        cost = Math.max(1, cost - discount(rep) - (faction == Faction.IGNEEN ? 1 : 0));
        cost = Math.max(1, (int) Math.ceil(cost
                * ModEffects.reputationPriceFactor(player)));
        // Compter d'abord, retirer ensuite.
        int have = player.getInventory().clearOrCountMatchingItems(material, 0,
                player.inventoryMenu.getCraftSlots());
        if (have < cost) {
            player.displayClientMessage(Component.translatable("smith.sydaza.need",
                    material.getItems()[0].getHoverName(), cost), true);
            return;
        }
        player.getInventory().clearOrCountMatchingItems(material, cost,
                player.inventoryMenu.getCraftSlots());
        // Durability is reset only after the payment has been taken.
        held.setDamageValue(0);
        workEffects(smith);
        // Les outils de bois et de pierre ne rapportent pas de réputation.
        if (!isCheapTier(held)) {
            // One point per repair, still bounded by the cap of 6 per day per faction and the
            // ceiling of 40.
            MycilianReputation.addFromService(player, faction, 1);
        }
        player.displayClientMessage(Component.translatable("smith.sydaza.repaired", held.getHoverName()), true);
    }

    private static void upgrade(ServerPlayer player, MycilianEntity smith, Faction faction, ItemStack held,
                                int rep) {
        // Both stay -1 when the held item is in no chain; the outer loop stops as soon as a kind
        // is found.
        int kind = -1;
        int tier = -1;
        for (int i = 0; i < CHAINS.length && kind < 0; i++) {
            for (int j = 0; j < CHAINS[i].length; j++) {
                if (CHAINS[i][j] == held.getItem()) {
                    kind = i;
                    tier = j;
                    break;
                }
            }
        }
        // The kind check comes first so CHAINS is never indexed with -1. The last column has no
        // higher tier to move to.
        if (kind < 0 || tier == CHAINS[kind].length - 1) {
            player.displayClientMessage(Component.translatable("smith.sydaza.no_upgrade"), true);
            return;
        }
        Item next = CHAINS[kind][tier + 1];
        // Indexed by the current tier: leaving wood costs cobblestone, stone costs iron ingots,
        // and iron costs diamonds. Tier 3 was rejected above, so the index stays within the three
        // entries.
        Item material = STEP_MATERIAL[tier];
        // Les forgerons myciliens font une décote d'une unité.
        int cost = Math.max(1, KIND_COST[kind] - (faction == Faction.MYCILIAN ? 1 : 0));
        // Example: a pickaxe (kind cost 3) at a Mycilian smith costs 2 before the factor. A shovel
        // (1) stays at 1 because of the clamp.
        cost = Math.max(1, (int) Math.ceil(cost * ModEffects.reputationPriceFactor(player)));
        // Le dernier cran demande l'amitié de la faction.
        if (next == CHAINS[kind][3] && rep < MycilianReputation.FRIEND_AT) {
            player.displayClientMessage(Component.translatable("smith.sydaza.need_trust"), true);
            return;
        }
        // The trust check comes before any counting or removal, so a refused diamond upgrade takes
        // nothing.
        int have = player.getInventory().clearOrCountMatchingItems(stack -> stack.is(material), 0,
                player.inventoryMenu.getCraftSlots());
        if (have < cost) {
            player.displayClientMessage(Component.translatable("smith.sydaza.need_upgrade",
                    next.getDescription(), material.getDescription(), cost), true);
            return;
        }
        player.getInventory().clearOrCountMatchingItems(stack -> stack.is(material), cost,
                player.inventoryMenu.getCraftSlots());
        ItemStack result = new ItemStack(next);
        // Enchantements et autres composants passent sur le nouvel outil, remis à neuf.
        result.applyComponents(held.getComponentsPatch());
        // The copied patch carries the old tool's damage as well, so the new tool is reset
        // afterwards.
        result.setDamageValue(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, result);
        workEffects(smith);
        // Seule la montée vers le diamant rapporte de la réputation.
        if (tier >= 2) {
            // Only tier 2 (iron) reaches this point, which makes it the iron-to-diamond step. It
            // is worth 2 points, subject to the same daily cap.
            MycilianReputation.addFromService(player, faction, 2);
        }
        player.displayClientMessage(Component.translatable("smith.sydaza.upgraded", result.getHoverName()),
                true);
    }

    /**
     * Only repairs use this: 2 units off at 60 or more, 1 at 20 to 59, and none below.
     */
    private static int discount(int rep) {
        if (rep >= MycilianReputation.HONORED_AT) {
            return 2;
        }
        return rep >= MycilianReputation.FRIEND_AT ? 1 : 0;
    }

    /** Outil de bois ou de pierre. */
    private static boolean isCheapTier(ItemStack stack) {
        // Armor is not a TieredItem, so armor repairs always count toward reputation.
        return stack.getItem() instanceof TieredItem tiered
                && (tiered.getTier() == Tiers.WOOD || tiered.getTier() == Tiers.STONE);
    }

    @Nullable
    private static Ingredient repairMaterial(ItemStack stack) {
        if (stack.getItem() instanceof TieredItem tiered) {
            return tiered.getTier().getRepairIngredient();
        }
        if (stack.getItem() instanceof ArmorItem armor) {
            return armor.getMaterial().value().repairIngredient().get();
        }
        return null;
    }

    /**
     * The swing runs on either side, but sound and particles are sent only when the smith is in a
     * server level.
     */
    private static void workEffects(MycilianEntity smith) {
        smith.swing(InteractionHand.MAIN_HAND);
        if (smith.level() instanceof ServerLevel level) {
            level.playSound(null, smith.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.NEUTRAL,
                    0.5f, 1.2f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, smith.getX(), smith.getY() + 1.0,
                    smith.getZ(), 10, 0.3, 0.2, 0.3, 0.08);
        }
    }
}
