// Stand-in for Minecraft 1.21.1's MapItemSavedData: plain, a map's centre, scale and dimension (no drawing).
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    private final boolean trackingPosition;
    private final boolean unlimitedTracking;
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[16384];

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking, boolean locked,
                             ResourceKey<Level> dimension) {
        this.scale = scale;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.dimension = dimension;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
    }

    // The centre snaps to the grid of maps of this scale, as maps of the same area line up in the game.
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                                               ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, false, dimension);
    }

    public static SavedData.Factory<MapItemSavedData> factory() {
        return new SavedData.Factory<>(() -> {
            throw new IllegalStateException("Should never create an empty map saved data");
        }, MapItemSavedData::load);
    }

    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        // The dimension is read only as a string id; the game also accepts the old numeric
        // dimension ids.
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension")));
        MapItemSavedData data = new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"), (byte) Math.max(0, Math.min(4, tag.getByte("scale"))),
                !tag.contains("trackingPosition") || tag.getBoolean("trackingPosition"), tag.getBoolean("unlimitedTracking"),
                tag.getBoolean("locked"), dim);
        // Banner and frame markers stored with the map are not read in this stub, unlike the game.
        byte[] colors = tag.getByteArray("colors");
        if (colors.length == 16384) data.colors = colors;
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // No banner or frame marker lists are written, which the game's save also stores.
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putByte("scale", scale);
        tag.putByteArray("colors", colors);
        tag.putBoolean("trackingPosition", trackingPosition);
        tag.putBoolean("unlimitedTracking", unlimitedTracking);
        tag.putBoolean("locked", locked);
        return tag;
    }

    // Marks a spot on the map item itself (the red X of explorer maps).
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        // No map item colour is set; the game also sets one when the decoration type has a map
        // colour.
        MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
        stack.update(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY, decorations -> decorations.withDecoration(id, entry));
    }
}
