// Stand-in for Minecraft 1.21.1's MerchantMenu: payment and result slots over a merchant's offers.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    public MerchantMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new LocalMerchant(playerInventory.player));
    }

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(playerInventory.player, trader, tradeContainer, 2, 220, 37));
        addPlayerInventorySlots(playerInventory, 108, 84);
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        tradeContainer.updateSellItem();
        super.slotsChanged(container);
    }

    public void setSelectionHint(int selectionHint) {
        tradeContainer.setSelectionHint(selectionHint);
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    public int getTraderXp() {
        return trader.getVillagerXp();
    }

    public int getFutureTraderXp() {
        return tradeContainer.getFutureXp();
    }

    public void setXp(int xp) {
        trader.overrideXp(xp);
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    public boolean canRestock() {
        return canRestock;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            if (index == 2) {
                if (!moveItemStackTo(stack, 3, 39, true)) return ItemStack.EMPTY;
            } else if (index != 0 && index != 1) {
                // Unlike Minecraft, which moves shift-clicked inventory items between the main
                // rows and the hotbar, this stub sends them into the payment slots.
                if (!moveItemStackTo(stack, 0, 2, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        // Minecraft drops these items when the player is dead or disconnected; this stub always
        // tries to put them back in the inventory.
        if (!trader.isClientSide()) {
            for (int i = 0; i < 2; i++) {
                ItemStack s = tradeContainer.removeItemNoUpdate(i);
                if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
            }
        }
    }

    /** Moves the payment of the chosen offer from the player's inventory into the payment slots. */
    public void tryMoveItems(int selectedMerchantRecipe) {
        // Minecraft first returns whatever sits in the payment slots to the inventory and refills
        // only if both end up empty; this stub adds to them directly.
        MerchantOffers offers = getOffers();
        if (selectedMerchantRecipe < 0 || selectedMerchantRecipe >= offers.size()) return;
        MerchantOffer offer = offers.get(selectedMerchantRecipe);
        moveFromInventoryToPaymentSlot(0, offer.getCostA());
        moveFromInventoryToPaymentSlot(1, offer.getCostB());
    }

    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemStack cost) {
        if (cost.isEmpty()) return;
        for (int i = 3; i < 39; i++) {
            ItemStack s = slots.get(i).getItem();
            ItemStack current = tradeContainer.getItem(paymentSlot);
            if (s.isEmpty() || !ItemStack.isSameItem(s, cost)) continue;
            if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, s)) continue;
            int want = Math.min(cost.getMaxStackSize() - current.getCount(), s.getCount());
            if (want <= 0) break;
            ItemStack moved = s.split(want);
            if (current.isEmpty()) tradeContainer.setItem(paymentSlot, moved);
            else {
                current.grow(moved.getCount());
                tradeContainer.setItem(paymentSlot, current);
            }
        }
    }

    public void setOffers(MerchantOffers offers) {
        trader.overrideOffers(offers);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    /** A merchant that only holds the offers it is sent, as the client side has. */
    private static final class LocalMerchant implements Merchant {
        private final Player source;
        private MerchantOffers offers = new MerchantOffers();
        private int xp;

        LocalMerchant(Player source) {
            this.source = source;
        }

        @Override
        public void setTradingPlayer(@Nullable Player player) {
        }

        @Override
        public Player getTradingPlayer() {
            return source;
        }

        @Override
        public MerchantOffers getOffers() {
            return offers;
        }

        @Override
        public void overrideOffers(MerchantOffers offers) {
            this.offers = offers;
        }

        @Override
        public void notifyTrade(MerchantOffer offer) {
            offer.increaseUses();
        }

        @Override
        public void notifyTradeUpdated(ItemStack stack) {
        }

        @Override
        public int getVillagerXp() {
            return xp;
        }

        @Override
        public void overrideXp(int xp) {
            this.xp = xp;
        }

        @Override
        public boolean showProgressBar() {
            return true;
        }

        /**
         * Fixed to true in this stub; Minecraft's client-side merchant reports its player's level
         * side, so a server menu built from this merchant never hands back payment items.
         */
        @Override
        public boolean isClientSide() {
            return true;
        }
    }
}
