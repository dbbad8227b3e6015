// Stand-in for Minecraft 1.21.1's ResourceManagerReloadListener: plain, only what Sydaza calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
                                           ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        // Skips the profiler ticks and push the game makes around onResourceManagerReload.
        return barrier.wait(Unit.INSTANCE).thenRunAsync(() -> onResourceManagerReload(manager), gameExecutor);
    }

    void onResourceManagerReload(ResourceManager manager);
}
