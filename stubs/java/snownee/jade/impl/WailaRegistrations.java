// Stand-in for Jade 15's registries: records what a plugin registers and builds a tooltip from it.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public class WailaRegistrations implements IWailaCommonRegistration, IWailaClientRegistration {
    /** A provider bound to a class: it applies to instances of that class. */
    public record Binding<P>(P provider, Class<?> target) {
    }

    /**
     * Answers true for every key, so every option a provider checks reads as on; in Jade these
     * values follow the player's settings.
     */
    private static final IPluginConfig ALL_ON = key -> true;
    private static WailaRegistrations loaded;
    private final List<Binding<IServerDataProvider<BlockAccessor>>> blockData = new ArrayList<>();
    private final List<Binding<IServerDataProvider<EntityAccessor>>> entityData = new ArrayList<>();
    private final List<Binding<IComponentProvider<BlockAccessor>>> blockComponents = new ArrayList<>();
    private final List<Binding<IComponentProvider<EntityAccessor>>> entityComponents = new ArrayList<>();

    /**
     * What Jade does once the mods have loaded: constructs each @WailaPlugin class whose required mod is there, then calls
     * every plugin's common registration, then their client registration.
     */
    public static void load(List<Class<?>> pluginClasses) {
        List<IWailaPlugin> plugins = new ArrayList<>();
        for (Class<?> c : pluginClasses) {
            String required = c.getAnnotation(WailaPlugin.class).value();
            if (!required.isEmpty() && !ModList.get().isLoaded(required)) continue;
            try {
                plugins.add((IWailaPlugin) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct Jade plugin " + c.getName(), e);
            }
        }
        WailaRegistrations registrations = new WailaRegistrations();
        for (IWailaPlugin plugin : plugins) plugin.register(registrations);
        for (IWailaPlugin plugin : plugins) plugin.registerClient(registrations);
        loaded = registrations;
    }

    /** What the plugins registered when Jade loaded; null before. */
    public static WailaRegistrations loaded() {
        return loaded;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        blockData.add(new Binding<>(dataProvider, blockEntityClass));
    }

    @Override
    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> dataProvider, Class<? extends Entity> entityClass) {
        entityData.add(new Binding<>(dataProvider, entityClass));
    }

    @Override
    public void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass) {
        blockComponents.add(new Binding<>(provider, blockClass));
    }

    @Override
    public void registerEntityComponent(IComponentProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {
        entityComponents.add(new Binding<>(provider, entityClass));
    }

    public List<Binding<IServerDataProvider<BlockAccessor>>> getBlockDataProviders() {
        return blockData;
    }

    public List<Binding<IServerDataProvider<EntityAccessor>>> getEntityDataProviders() {
        return entityData;
    }

    public List<Binding<IComponentProvider<BlockAccessor>>> getBlockComponentProviders() {
        return blockComponents;
    }

    public List<Binding<IComponentProvider<EntityAccessor>>> getEntityComponentProviders() {
        return entityComponents;
    }

    /** Runs the server data providers of the block entity, then the tooltip providers of the block. */
    public List<Component> tooltip(BlockAccessor accessor) {
        BlockEntity blockEntity = accessor.getBlockEntity();
        if (blockEntity != null) {
            // Server data providers run here in the same process, writing into the accessor's own
            // tag, where Jade runs them on the server and sends the tag to the client; they also
            // run in registration order rather than sorted by priority as in Jade.
            for (Binding<IServerDataProvider<BlockAccessor>> b : blockData) {
                if (b.target().isInstance(blockEntity) && b.provider().shouldRequestData(accessor)) {
                    b.provider().appendServerData(accessor.getServerData(), accessor);
                }
            }
        }
        Tooltip tooltip = new Tooltip();
        for (Binding<IComponentProvider<BlockAccessor>> b : blockComponents) {
            if (b.target().isInstance(accessor.getBlock())) b.provider().appendTooltip(tooltip, accessor, ALL_ON);
        }
        return tooltip.getLines();
    }

    /** Runs the server data providers, then the tooltip providers, of the entity. */
    public List<Component> tooltip(EntityAccessor accessor) {
        Entity entity = accessor.getEntity();
        for (Binding<IServerDataProvider<EntityAccessor>> b : entityData) {
            if (b.target().isInstance(entity) && b.provider().shouldRequestData(accessor)) {
                b.provider().appendServerData(accessor.getServerData(), accessor);
            }
        }
        Tooltip tooltip = new Tooltip();
        for (Binding<IComponentProvider<EntityAccessor>> b : entityComponents) {
            if (b.target().isInstance(entity)) b.provider().appendTooltip(tooltip, accessor, ALL_ON);
        }
        return tooltip.getLines();
    }
}
