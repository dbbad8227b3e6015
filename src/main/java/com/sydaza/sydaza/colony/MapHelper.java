package com.sydaza.sydaza.colony;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Les cartes de la colonie, décorées d'un repère sur la cible. La carte déjà tracée pour une cible
 * est réutilisée tant qu'elle existe dans la même dimension ; sinon une nouvelle est dessinée.
 */
public final class MapHelper {
    private MapHelper() {}

    /** Une carte centrée sur target, avec repère, nom et position en description. */
    public static ItemStack make(ServerLevel level, BlockPos target, Component name,
                                 Holder<MapDecorationType> mark) {
        // The saved map id is keyed by the target position, so two maps for the same spot share
        // one drawing.
        ColonySavedData data = ColonySavedData.get(level);
        Integer known = data.mapId(target);
        MapItemSavedData saved = known == null
                ? null
                : level.getMapData(new MapId(known.intValue()));
        ItemStack stack;
        // The id is reused only while its data still exists and belongs to this dimension.
        // Otherwise a fresh map overwrites the stored id.
        if (saved != null && saved.dimension == level.dimension()) {
            stack = new ItemStack(Items.FILLED_MAP);
            stack.set(DataComponents.MAP_ID, new MapId(known));
        } else {
            // Scale 2 is centred on the target, and the biome preview fills it in before any
            // player explores it.
            stack = MapItem.create(level, target.getX(), target.getZ(), (byte) 2, true, true);
            MapItem.renderBiomePreviewMap(level, stack);
            MapId id = stack.get(DataComponents.MAP_ID);
            // Without an id nothing is recorded, and the next call draws a new map.
            if (id != null) {
                data.setMapId(target, id.id());
            }
        }
        // The marker, name and lore are set on every call, so a reused map still carries them.
        MapItemSavedData.addTargetDecoration(stack, target, "+", mark);
        stack.set(DataComponents.ITEM_NAME, name);
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.translatable(
                "map.sydaza.position", target.getX(), target.getY(), target.getZ()))));
        return stack;
    }
}
