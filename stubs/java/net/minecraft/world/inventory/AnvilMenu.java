// Stand-in for Minecraft 1.21.1's AnvilMenu: plain repair / combine / rename with a level cost; taking the result posts NeoForge's AnvilRepairEvent.
package net.minecraft.world.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;

public class AnvilMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    public static final int MAX_NAME_LENGTH = 50;

    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    protected final ContainerLevelAccess access;
    protected final Player player;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;
    @Nullable
    private String itemName;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        this.player = playerInventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return mayPickupResult(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                takeResult(player, stack);
            }
        });
        addPlayerInventorySlots(playerInventory, 8, 84);
        addDataSlot(cost);
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    protected boolean mayPickupResult(Player player, boolean hasStack) {
        return (player.getAbilities().instabuild || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    protected void takeResult(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost.get());
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        AnvilRepairEvent event = NeoForge.EVENT_BUS.post(new AnvilRepairEvent(player, left.copy(), right.copy(), stack));
        inputSlots.setItem(0, ItemStack.EMPTY);
        if (repairItemCountCost > 0) {
            if (!right.isEmpty() && right.getCount() > repairItemCountCost) {
                right.shrink(repairItemCountCost);
                inputSlots.setItem(1, right);
            } else {
                inputSlots.setItem(1, ItemStack.EMPTY);
            }
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
        // The anvil block's damage from event.getBreakChance() is not modelled.
    }

    /**
     * No NeoForge AnvilUpdateEvent is posted and no 40-level limit applies. The real menu empties
     * the result at a cost of 40 or more outside creative and caps a rename-only cost at 39, but
     * this stub offers any total it computes.
     */
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        cost.set(1);
        repairItemCountCost = 0;
        if (left.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            cost.set(0);
            return;
        }
        ItemStack result = left.copy();
        ItemStack right = inputSlots.getItem(1);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
        int price = 0;
        int baseCost = left.getOrDefault(DataComponents.REPAIR_COST, 0) + right.getOrDefault(DataComponents.REPAIR_COST, 0);
        int renameCost = 0;
        if (!right.isEmpty()) {
            boolean book = right.has(DataComponents.STORED_ENCHANTMENTS);
            if (result.isDamageableItem() && result.getItem().isValidRepairItem(left, right)) {
                int step = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                if (step <= 0) {
                    fail();
                    return;
                }
                int used = 0;
                while (step > 0 && used < right.getCount()) {
                    result.setDamageValue(result.getDamageValue() - step);
                    price++;
                    step = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                    used++;
                }
                repairItemCountCost = used;
            } else {
                if (!book && (!result.is(right.getItem()) || !result.isDamageableItem())) {
                    fail();
                    return;
                }
                if (result.isDamageableItem() && !book) {
                    int remaining = left.getMaxDamage() - left.getDamageValue();
                    int other = right.getMaxDamage() - right.getDamageValue();
                    int durability = remaining + other + right.getMaxDamage() * 12 / 100;
                    int damage = Math.max(0, result.getMaxDamage() - durability);
                    if (damage < result.getDamageValue()) {
                        result.setDamageValue(damage);
                        price += 2;
                    }
                }
                boolean any = false;
                for (Object2IntMap.Entry<Holder<Enchantment>> e : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
                    Holder<Enchantment> ench = e.getKey();
                    int current = enchantments.getLevel(ench);
                    int level = current == e.getIntValue() ? e.getIntValue() + 1 : Math.max(e.getIntValue(), current);
                    boolean compatible = left.is(Items.ENCHANTED_BOOK) || ench.value().canEnchant(left);
                    for (Holder<Enchantment> existing : enchantments.keySet()) {
                        if (!existing.equals(ench) && !Enchantment.areCompatible(ench, existing)) {
                            compatible = false;
                            price++;
                        }
                    }
                    if (!compatible) continue;
                    any = true;
                    level = Math.min(level, ench.value().getMaxLevel());
                    enchantments.set(ench, level);
                    int anvilCost = ench.value().getAnvilCost();
                    if (book) anvilCost = Math.max(1, anvilCost / 2);
                    price += anvilCost * level;
                }
                if (!any && !result.isDamageableItem()) {
                    fail();
                    return;
                }
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(left.getHoverName().getString())) {
                renameCost = 1;
                price += renameCost;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            }
        } else if (left.has(DataComponents.CUSTOM_NAME)) {
            renameCost = 1;
            price += renameCost;
            result.remove(DataComponents.CUSTOM_NAME);
        }
        int total = price <= 0 ? 0 : baseCost + price;
        cost.set(total);
        if (price <= 0) {
            result = ItemStack.EMPTY;
        } else {
            int repairCost = Math.max(left.getOrDefault(DataComponents.REPAIR_COST, 0), right.getOrDefault(DataComponents.REPAIR_COST, 0));
            if (renameCost != price || renameCost == 0) repairCost = repairCost * 2 + 1;
            result.set(DataComponents.REPAIR_COST, repairCost);
            EnchantmentHelper.setEnchantments(result, enchantments.toImmutable());
        }
        resultSlots.setItem(0, result);
        broadcastChanges();
    }

    private void fail() {
        resultSlots.setItem(0, ItemStack.EMPTY);
        cost.set(0);
    }

    public boolean setItemName(String name) {
        // Names are not stripped of disallowed characters here. The result is also recomputed only
        // when the result slot already holds an item, whereas the real method recomputes after
        // every accepted name.
        if (name == null || name.length() > MAX_NAME_LENGTH || name.equals(itemName)) return false;
        itemName = name;
        if (getSlot(RESULT_SLOT).hasItem()) createResult();
        return true;
    }

    public int getCost() {
        return cost.get();
    }

    public void setMaximumCost(int value) {
        cost.set(value);
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true in this stub. The real anvil menu checks that the block is still an anvil
        // and that the player is within reach.
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Clears the inputs even with ContainerLevelAccess.NULL. The real menu clears through
        // access.execute, so with NULL it clears nothing.
        clearContainer(player, inputSlots);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            if (index == RESULT_SLOT) {
                if (!moveItemStackTo(stack, 3, 39, true)) return ItemStack.EMPTY;
            } else if (index < RESULT_SLOT) {
                if (!moveItemStackTo(stack, 3, 39, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 0, 2, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return original;
    }
}
