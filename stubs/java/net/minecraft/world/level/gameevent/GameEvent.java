// Stand-in for Minecraft 1.21.1's GameEvent: plain, registered holders; no listener ever hears them in the stand-in.
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only these nineteen events exist in this stub; the game registers many more, such as step and
 * splash.
 */
public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder.Reference<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder.Reference<GameEvent> BLOCK_OPEN = register("block_open");
    public static final Holder.Reference<GameEvent> BLOCK_CLOSE = register("block_close");
    public static final Holder.Reference<GameEvent> CONTAINER_OPEN = register("container_open");
    public static final Holder.Reference<GameEvent> CONTAINER_CLOSE = register("container_close");
    public static final Holder.Reference<GameEvent> DRINK = register("drink");
    public static final Holder.Reference<GameEvent> EAT = register("eat");
    public static final Holder.Reference<GameEvent> ENTITY_DAMAGE = register("entity_damage");
    public static final Holder.Reference<GameEvent> ENTITY_DIE = register("entity_die");
    public static final Holder.Reference<GameEvent> ENTITY_INTERACT = register("entity_interact");
    public static final Holder.Reference<GameEvent> ENTITY_PLACE = register("entity_place");
    public static final Holder.Reference<GameEvent> EQUIP = register("equip");
    public static final Holder.Reference<GameEvent> EXPLODE = register("explode");
    public static final Holder.Reference<GameEvent> ITEM_INTERACT_START = register("item_interact_start");
    public static final Holder.Reference<GameEvent> ITEM_INTERACT_FINISH = register("item_interact_finish");
    public static final Holder.Reference<GameEvent> PROJECTILE_SHOOT = register("projectile_shoot");
    public static final Holder.Reference<GameEvent> SHEAR = register("shear");

    private static Holder.Reference<GameEvent> register(String name) {
        return Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace(name), new GameEvent(16));
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity source) {
            return new Context(source, null);
        }

        public static Context of(@Nullable BlockState state) {
            return new Context(null, state);
        }

        public static Context of(@Nullable Entity source, @Nullable BlockState state) {
            return new Context(source, state);
        }
    }
}
