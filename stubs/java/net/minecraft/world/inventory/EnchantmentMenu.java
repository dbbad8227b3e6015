// Stand-in for Minecraft 1.21.1's EnchantmentMenu: offers three enchantment slots (no bookshelves counted) and posts NeoForge's PlayerEnchantItemEvent.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final RandomSource random = RandomSource.create();
    private final DataSlot enchantmentSeed = DataSlot.standalone();
    private final Player player;
    public final int[] costs = new int[3];
    public final int[] enchantClue = new int[]{-1, -1, -1};
    public final int[] levelClue = new int[]{-1, -1, -1};

    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public EnchantmentMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.ENCHANTMENT, containerId);
        this.access = access;
        this.player = playerInventory.player;
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts only the lapis item itself, while NeoForge's menu accepts any item in
                // its enchanting-fuel tag.
                return stack.is(Items.LAPIS_LAZULI);
            }
        });
        addPlayerInventorySlots(playerInventory, 8, 84);
        // The seed comes from the menu's own random, not the player's enchantment seed, so each
        // opening shows new offers; in the real game, offers stay the same until the player
        // enchants.
        enchantmentSeed.set(random.nextInt());
        for (int i = 0; i < 3; i++) {
            addDataSlot(DataSlot.shared(costs, i));
            addDataSlot(DataSlot.shared(enchantClue, i));
            addDataSlot(DataSlot.shared(levelClue, i));
        }
    }

    private Registry<Enchantment> enchantments() {
        return player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    }

    @Override
    public void slotsChanged(Container container) {
        // Offers are computed whatever the access is. The real menu computes them inside
        // access.execute, so with ContainerLevelAccess.NULL it leaves all three slots empty.
        if (container != enchantSlots) return;
        ItemStack stack = container.getItem(0);
        for (int i = 0; i < 3; i++) {
            costs[i] = 0;
            enchantClue[i] = -1;
            levelClue[i] = -1;
        }
        if (stack.isEmpty() || !stack.isEnchantable()) return;
        random.setSeed(enchantmentSeed.get());
        for (int i = 0; i < 3; i++) {
            int j = random.nextInt(8) + 1;
            costs[i] = i == 0 ? Math.max(j / 3, 1) : i == 1 ? j * 2 / 3 + 1 : Math.max(j, 0);
            if (costs[i] < i + 1) costs[i] = 0;
        }
        IdMap<Holder<Enchantment>> ids = enchantments().asHolderIdMap();
        for (int i = 0; i < 3; i++) {
            if (costs[i] <= 0) continue;
            List<EnchantmentInstance> list = getEnchantmentList(stack, i, costs[i]);
            if (!list.isEmpty()) {
                EnchantmentInstance first = list.get(random.nextInt(list.size()));
                enchantClue[i] = ids.getId(first.enchantment);
                levelClue[i] = first.level;
            }
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack stack = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int needed = id + 1;
        boolean creative = player.getAbilities().instabuild;
        if ((lapis.isEmpty() || lapis.getCount() < needed) && !creative) return false;
        if (costs[id] <= 0 || stack.isEmpty() || (player.experienceLevel < needed || player.experienceLevel < costs[id]) && !creative) {
            return false;
        }
        List<EnchantmentInstance> list = getEnchantmentList(stack, id, costs[id]);
        if (list.isEmpty()) return false;
        if (!creative) player.giveExperienceLevels(-needed);
        ItemStack result = stack;
        if (stack.is(Items.BOOK)) {
            result = stack.transmuteCopy(Items.ENCHANTED_BOOK, 1);
            enchantSlots.setItem(0, result);
        }
        for (EnchantmentInstance e : list) result.enchant(e.enchantment, e.level);
        lapis.consume(needed, player);
        if (lapis.isEmpty()) enchantSlots.setItem(1, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new PlayerEnchantItemEvent(player, result, list));
        enchantSlots.setChanged();
        // Reseeds from the menu's random; the real menu reads the player's seed, which the
        // player's onEnchantmentPerformed renews.
        enchantmentSeed.set(random.nextInt());
        slotsChanged(enchantSlots);
        return true;
    }

    private List<EnchantmentInstance> getEnchantmentList(ItemStack stack, int slot, int cost) {
        random.setSeed(enchantmentSeed.get() + slot);
        int value = stack.is(Items.BOOK) ? 1 : stack.getEnchantmentValue();
        List<EnchantmentInstance> out = new ArrayList<>();
        if (value <= 0) return out;
        int level = cost + 1 + random.nextInt(value / 4 + 1) + random.nextInt(value / 4 + 1);
        float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        level = Math.max(1, Math.round(level + level * spread));
        List<EnchantmentInstance> available = new ArrayList<>();
        boolean book = stack.is(Items.BOOK);
        for (Holder<Enchantment> h : enchantments().getTagOrEmpty(EnchantmentTags.IN_ENCHANTING_TABLE)) {
            Enchantment e = h.value();
            if (!book && !e.isPrimaryItem(stack)) continue;
            for (int l = e.getMaxLevel(); l >= e.getMinLevel(); l--) {
                if (level >= e.getMinCost(l) && level <= e.getMaxCost(l)) {
                    available.add(new EnchantmentInstance(h, l));
                    break;
                }
            }
        }
        while (!available.isEmpty()) {
            EnchantmentInstance pick = weighted(available);
            if (pick == null) break;
            out.add(pick);
            available.removeIf(e -> !Enchantment.areCompatible(e.enchantment, pick.enchantment));
            if (random.nextInt(50) > level) break;
            level /= 2;
        }
        if (book && out.size() > 1) out.remove(random.nextInt(out.size()));
        return out;
    }

    private EnchantmentInstance weighted(List<EnchantmentInstance> list) {
        int total = 0;
        for (EnchantmentInstance e : list) total += e.getWeight();
        if (total <= 0) return null;
        int r = random.nextInt(total);
        for (EnchantmentInstance e : list) {
            r -= e.getWeight();
            if (r < 0) return e;
        }
        return null;
    }

    public int getGoldCount() {
        ItemStack lapis = enchantSlots.getItem(1);
        return lapis.isEmpty() ? 0 : lapis.getCount();
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed.get();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Clears the slots even with ContainerLevelAccess.NULL, where the real menu's
        // access.execute call clears nothing.
        clearContainer(player, enchantSlots);
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here, unlike the real menu, which checks the enchanting table block and the
        // player's reach.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            if (index < 2) {
                if (!moveItemStackTo(stack, 2, 38, true)) return ItemStack.EMPTY;
            } else if (stack.is(Items.LAPIS_LAZULI)) {
                if (!moveItemStackTo(stack, 1, 2, true)) return ItemStack.EMPTY;
            } else {
                if (slots.get(0).hasItem() || !slots.get(0).mayPlace(stack)) return ItemStack.EMPTY;
                slots.get(0).setByPlayer(stack.split(1));
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return original;
    }
}
