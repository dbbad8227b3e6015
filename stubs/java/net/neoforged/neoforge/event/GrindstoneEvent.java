// Stand-in for NeoForge 21.1's GrindstoneEvent: inputs placed in, or output taken from, a grindstone.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

public abstract class GrindstoneEvent extends Event {
    private final ItemStack top;
    private final ItemStack bottom;
    private int xp;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom, int xp) {
        this.top = top;
        this.bottom = bottom;
        this.xp = xp;
    }

    public ItemStack getTopItem() {
        return top;
    }

    public ItemStack getBottomItem() {
        return bottom;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public static class OnPlaceItem extends GrindstoneEvent implements ICancellableEvent {
        private ItemStack output = ItemStack.EMPTY;

        public OnPlaceItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }

        public ItemStack getOutput() {
            return output;
        }

        public void setOutput(ItemStack output) {
            this.output = output;
        }
    }

    public static class OnTakeItem extends GrindstoneEvent implements ICancellableEvent {
        @Nullable
        private final Player player;
        private ItemStack newTop = ItemStack.EMPTY;
        private ItemStack newBottom = ItemStack.EMPTY;

        public OnTakeItem(@Nullable Player player, ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
            this.player = player;
        }

        @Nullable
        public Player getPlayer() {
            return player;
        }

        public ItemStack getNewTopItem() {
            return newTop;
        }

        public ItemStack getNewBottomItem() {
            return newBottom;
        }

        public void setNewTopItem(ItemStack newTop) {
            this.newTop = newTop;
        }

        public void setNewBottomItem(ItemStack newBottom) {
            this.newBottom = newBottom;
        }
    }
}
