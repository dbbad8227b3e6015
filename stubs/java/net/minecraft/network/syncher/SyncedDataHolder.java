// Stand-in for Minecraft 1.21.1's SyncedDataHolder: plain, only what Sydaza calls.
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    default void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}
}
