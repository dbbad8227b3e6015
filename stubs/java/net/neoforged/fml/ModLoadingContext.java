// Stand-in for FML's ModLoadingContext (NeoForge 21.1): the mod container being loaded on this thread.
package net.neoforged.fml;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CONTEXT = ThreadLocal.withInitial(ModLoadingContext::new);
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return CONTEXT.get();
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    /**
     * Unset, this stub throws; FML instead returns the minecraft mod's container.
     */
    public ModContainer getActiveContainer() {
        if (activeContainer == null) throw new IllegalStateException("No active mod container");
        return activeContainer;
    }

    public String getActiveNamespace() {
        return activeContainer == null ? "minecraft" : activeContainer.getNamespace();
    }
}
