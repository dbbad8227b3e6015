/*
 * Reworks the drops of a block broken by a server player whose tool carries the mod's
 * enchantments. The smelting handler replaces each drop's stack with its smelting result, scaled
 * to the stack size. The stowing handler then pushes each drop into the player's inventory,
 * removing drops that fit entirely and shrinking the rest. Both read the tool's enchantment level
 * and do nothing at zero or below.
 */
package com.sydaza.sydaza.mining;

import com.sydaza.sydaza.common.ModEnchantments;

import java.util.Iterator;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * The mining enchantment behaviours, driven by {@link BlockDropsEvent}:
 *
 * <ul>
 *   <li><b>Auto-Smelt</b> — runs at HIGHEST priority so its smelted result is what Telekinesis
 *       collects.</li>
 *   <li><b>Telekinesis</b> — runs at LOWEST priority so it sees the post-Auto-Smelt drops and
 *       stows whatever fits straight into the miner's inventory (overflow falls to the ground).</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class MiningEnchantmentsEventHandler {

    private MiningEnchantmentsEventHandler() {}

    /* ---------------- Auto-Smelt ---------------- */

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockDropsSmelt(BlockDropsEvent event) {
        // A null breaker, or any breaker that is not a server player, fails this check, so those
        // drops stay as they are.
        if (!(event.getBreaker() instanceof ServerPlayer)) return;
        ServerLevel level = event.getLevel();
        if (ModEnchantments.getLevel(level, event.getTool(), ModEnchantments.AUTO_SMELT) <= 0) return;

        RecipeManager recipes = level.getRecipeManager();
        for (ItemEntity drop : event.getDrops()) {
            drop.setItem(smelt(recipes, level, drop.getItem()));
        }
    }

    /**
     * Matches a recipe against a single item of the input's kind, then multiplies the recipe's
     * output count by the input count: a stack of 3 whose recipe yields 1 becomes 3 results. With
     * no recipe or an empty result, the input stack comes back unchanged.
     */
    private static ItemStack smelt(RecipeManager recipes, ServerLevel level, ItemStack input) {
        Optional<RecipeHolder<SmeltingRecipe>> recipe =
                recipes.getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input.copyWithCount(1)), level);
        if (recipe.isEmpty()) return input;
        ItemStack result = recipe.get().value().getResultItem(level.registryAccess());
        if (result.isEmpty()) return input;
        return result.copyWithCount(result.getCount() * input.getCount());
    }

    /* ---------------- Telekinesis ---------------- */

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockDropsTelekinesis(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        if (ModEnchantments.getLevel(event.getLevel(), event.getTool(), ModEnchantments.TELEKINESIS) <= 0) return;

        // An explicit iterator lets fully stowed drops be removed while the list is being walked.
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            // Inventory.add shrinks the stack it is given by what fits, so a copy is passed and
            // the drop keeps its stack until the leftover is known.
            ItemStack stack = drop.getItem().copy();
            player.getInventory().add(stack);
            if (stack.isEmpty()) {
                // A fully absorbed drop is taken out of the event's list, so it never spawns in
                // the world.
                it.remove();
            } else {
                drop.setItem(stack); // leftover stays on the ground
            }
        }
    }
}
