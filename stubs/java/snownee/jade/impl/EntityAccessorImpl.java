// Stand-in for Jade 15's entity accessor: a looked-at entity, with its server data.
package snownee.jade.impl;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import snownee.jade.api.EntityAccessor;

public class EntityAccessorImpl implements EntityAccessor {
    private final Player player;
    private final Entity entity;
    private final CompoundTag serverData = new CompoundTag();

    public EntityAccessorImpl(Player player, Entity entity) {
        this.player = player;
        this.entity = entity;
    }

    @Override
    public Level getLevel() {
        return entity.level();
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    @Override
    public EntityHitResult getHitResult() {
        return new EntityHitResult(entity);
    }

    @Override
    public boolean isServerConnected() {
        // Always true in this stub, while in Jade it reports whether the connected server has Jade
        // installed.
        return true;
    }

    @Override
    public boolean showDetails() {
        return player.isShiftKeyDown();
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
