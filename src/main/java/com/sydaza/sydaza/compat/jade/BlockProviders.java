/*
 * Supplies Jade tooltip lines for three block kinds through three singleton enum providers. Barrel
 * works in two halves: on the server appendServerData copies progress, duration and the brewing
 * and ready stacks out of the block entity's saved tag into the accessor data, and on the client
 * appendTooltip reads only that data back. Hive and Pond have no server half and read the block
 * entity the client holds directly. Each provider's uid is built under the sydaza namespace by the
 * shared id helper.
 */
package com.sydaza.sydaza.compat.jade;

import com.sydaza.sydaza.creatures.RucheDeLuciolesBlockEntity;
import com.sydaza.sydaza.food.FishPondBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade readouts for the food and creature blocks: a fermenting barrel's brew and time left,
 *  a ruche de lucioles' firefly count and light stock, and a fish pond's fish. One provider
 *  per class, registered against its block class in the entrypoint. */
public final class BlockProviders {

    private BlockProviders() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    public enum Barrel implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public ResourceLocation getUid() { return id("barrel"); }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            BlockEntity be = accessor.getBlockEntity();
            if (be == null) return;
            // The block entity is saved to a full tag and read back by key, so these keys must
            // match the ones the block entity writes; missing numeric keys read as 0.
            CompoundTag tag = be.saveWithoutMetadata(accessor.getLevel().registryAccess());
            data.putInt("progress", tag.getInt("Progress"));
            data.putInt("duration", tag.getInt("Duration"));
            copyStack(tag, "Brewing", data, "brewing");
            copyStack(tag, "Ready", data, "ready");
        }

        /** Copies an item stack's id and count from a block entity tag; absent when the
         *  key is missing. */
        private static void copyStack(CompoundTag src, String key, CompoundTag out, String name) {
            if (!src.contains(key)) return;
            CompoundTag stack = src.getCompound(key);
            out.putString(name, stack.getString("id"));
            // A missing or zero count is written as 1.
            out.putInt(name + "_count", Math.max(1, stack.getInt("count")));
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            var data = accessor.getServerData();
            // A ready result wins over a brew in progress; with neither key present the barrel
            // reads as idle.
            if (data.contains("ready")) {
                tooltip.add(Component.translatable("jade.sydaza.barrel_ready",
                    data.getInt("ready_count"), name(data.getString("ready")))
                    .withStyle(ChatFormatting.GREEN));
            } else if (data.contains("brewing")) {
                // Duration is clamped to 1 so a missing value cannot divide by zero.
                int duration = Math.max(1, data.getInt("duration"));
                // E.g. progress 600 of duration 2400 gives 25 percent; progress past the duration
                // is capped at 100.
                int percent = Math.min(100, data.getInt("progress") * 100 / duration);
                tooltip.add(Component.translatable("jade.sydaza.barrel_brewing",
                    name(data.getString("brewing")), percent).withStyle(ChatFormatting.GOLD));
                // Remaining ticks become whole seconds, floored at zero; 2400 minus 600 leaves
                // 1800 ticks, which is 90 seconds, shown as 1 and 30.
                int left = Math.max(0, duration - data.getInt("progress")) / 20;
                tooltip.add(Component.translatable("jade.sydaza.barrel_left",
                    left / 60, String.format("%02d", left % 60)).withStyle(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.translatable("jade.sydaza.barrel_idle")
                    .withStyle(ChatFormatting.GRAY));
            }
        }

        private static Component name(String itemId) {
            // An id that cannot be parsed falls back to air, and air's hover name is shown.
            ResourceLocation rl = ResourceLocation.tryParse(itemId);
            Item item = rl != null ? BuiltInRegistries.ITEM.get(rl) : Items.AIR;
            return new ItemStack(item).getHoverName();
        }
    }

    public enum Hive implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public ResourceLocation getUid() { return id("hive"); }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof RucheDeLuciolesBlockEntity hive)) return;
            // The live firefly count is paired with the fixed value 3, and the light stock below
            // with the fixed value 5.
            tooltip.add(Component.translatable("jade.sydaza.hive_fireflies",
                hive.fireflyCount(), 3).withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.translatable("jade.sydaza.hive_light",
                hive.stock(), 5).withStyle(ChatFormatting.GRAY));
        }
    }

    public enum Pond implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public ResourceLocation getUid() { return id("pond"); }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof FishPondBlockEntity pond)) return;
            // The pond reads as empty when the count is zero or less or no fish kind is set.
            if (pond.count() <= 0 || pond.kind().isEmpty()) {
                tooltip.add(Component.translatable("jade.sydaza.pond_empty")
                    .withStyle(ChatFormatting.GRAY));
                return;
            }
            // The live count is paired with the fixed value 8 and the fish kind's name.
            tooltip.add(Component.translatable("jade.sydaza.pond_fish",
                pond.count(), 8, pond.kind().getHoverName())
                .withStyle(ChatFormatting.AQUA));
            // With exactly one fish an extra line says two are needed.
            if (pond.count() < 2) {
                tooltip.add(Component.translatable("jade.sydaza.pond_need_two")
                    .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
