// Stand-in for Minecraft 1.21.1's MerchantContainer: the two payment slots and the result of the matching offer.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(3, ItemStack.EMPTY);
    @Nullable
    private MerchantOffer activeOffer;
    private int selectionHint;
    private int futureXp;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int getContainerSize() {
        return itemStacks.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : itemStacks) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = itemStacks.get(slot);
        if (slot == 2 && !s.isEmpty()) return ContainerHelper.removeItem(itemStacks, slot, s.getCount());
        ItemStack out = ContainerHelper.removeItem(itemStacks, slot, amount);
        if (!out.isEmpty() && slot != 2) updateSellItem();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(itemStacks, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (slot != 2) updateSellItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }

    @Override
    public void setChanged() {
        updateSellItem();
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack a = itemStacks.get(0).isEmpty() ? itemStacks.get(1) : itemStacks.get(0);
        ItemStack b = itemStacks.get(0).isEmpty() ? ItemStack.EMPTY : itemStacks.get(1);
        if (a.isEmpty()) {
            itemStacks.set(2, ItemStack.EMPTY);
            futureXp = 0;
            return;
        }
        MerchantOffers offers = merchant.getOffers();
        MerchantOffer found = null;
        if (selectionHint >= 0 && selectionHint < offers.size()) {
            MerchantOffer hinted = offers.get(selectionHint);
            if (!hinted.isOutOfStock() && (hinted.satisfiedBy(a, b) || hinted.satisfiedBy(b, a))) found = hinted;
        }
        // If the hinted offer fails, this stub scans every offer; Minecraft, given a hint above
        // zero, checks only that offer and leaves the result empty.
        if (found == null) {
            for (MerchantOffer o : offers) {
                if (!o.isOutOfStock() && (o.satisfiedBy(a, b) || o.satisfiedBy(b, a))) {
                    found = o;
                    break;
                }
            }
        }
        activeOffer = found;
        itemStacks.set(2, found == null ? ItemStack.EMPTY : found.assemble());
        futureXp = found == null ? 0 : found.getXp();
        merchant.notifyTradeUpdated(getItem(2));
    }

    @Nullable
    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
        updateSellItem();
    }

    @Override
    public void clearContent() {
        itemStacks.clear();
    }

    public int getFutureXp() {
        return futureXp;
    }
}
