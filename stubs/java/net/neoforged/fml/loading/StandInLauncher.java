// Stand-in for NeoForge 21.1's launcher (FML) and Minecraft 1.21.1's start: finds and loads the mods, runs an integrated
// server with one op player and its client in this process, and runs the lines of standard input as that player's commands.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.registry.EmiRegistryImpl;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.registration.JeiRegistrations;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLConstructModEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegistryManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaRegistrations;

public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<String> PLUGINS = List.of("Lmezz/jei/api/JeiPlugin;", "Ldev/emi/emi/api/EmiEntrypoint;", "Lsnownee/jade/api/WailaPlugin;");
    private static final Dist DIST = Dist.CLIENT;

    static {
        // The bus library logs through log4j's API: its own simple logger, rather than a warning that no backend exists.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public final List<ModContainer> mods = new ArrayList<>();
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final PotionBrewing potionBrewing;
    private final List<Class<?>> jeiPlugins = new ArrayList<>(), emiPlugins = new ArrayList<>(), jadePlugins = new ArrayList<>();
    private int shownMessages, shownChat, shownOverlay, shownToasts;
    private Screen shownScreen;

    private StandInLauncher(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        Bootstrap.bootStrap();
        loadMods();
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        potionBrewing = PotionBrewing.bootstrap(FeatureFlags.DEFAULT_FLAGS, server.registryAccess());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED,
                CommandBuildContext.simple(server.registryAccess(), FeatureFlags.DEFAULT_FLAGS)));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.GAMEDIR.get().resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        player = logIn();
        buildCreativeTabs();
        // JEI and EMI load their plugins once the client has joined the world and received its recipes.
        JeiRegistrations.load(jeiPlugins);
        EmiRegistryImpl.load(emiPlugins, Minecraft.getInstance().level.getRecipeManager());
    }

    /** Loads the mods and starts the server with its player in the given game folder. */
    public static StandInLauncher start(Path gameDir) {
        return new StandInLauncher(gameDir);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInLauncher game = start(Path.of(args.length > 0 ? args[0] : "run"));
        BlockingQueue<Object> input = new LinkedBlockingQueue<>();
        Object end = new Object();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException e) {
                LOGGER.error("Standard input failed", e);
            }
            input.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        game.output().forEach(System.out::println);
        long next = System.nanoTime();
        while (true) {
            game.tick();
            for (Object line; (line = input.poll()) != null; ) {
                if (line == end) {
                    game.output().forEach(System.out::println);
                    game.stop();
                    return;
                }
                if (!((String) line).isBlank()) game.runCommand((String) line);
            }
            game.output().forEach(System.out::println);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    // ---- finding and loading the mods

    private void loadMods() {
        Set<String> modIds = readModIds();
        List<Class<?>> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        for (Class<?> c : scan()) {
            if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
            if (c.isAnnotationPresent(JeiPlugin.class)) jeiPlugins.add(c);
            if (c.isAnnotationPresent(EmiEntrypoint.class)) emiPlugins.add(c);
            if (c.isAnnotationPresent(WailaPlugin.class)) jadePlugins.add(c);
        }
        for (String modId : modIds) {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, bus);
            mods.add(container);
            ModList.get().addMod(container);
            ModLoadingContext.get().setActiveContainer(container);
            List<Class<?>> own = modClasses.stream()
                    .filter(c -> c.getAnnotation(Mod.class).value().equals(modId) && Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(DIST))
                    .sorted(java.util.Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length)).toList();
            if (own.isEmpty()) throw new IllegalStateException("No @Mod class for " + modId);
            for (Class<?> c : own) construct(c, bus, container);
            for (Class<?> c : subscribers) {
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                boolean mine = s.modid().isEmpty() ? own.stream().anyMatch(m -> c.getName().startsWith(m.getPackageName() + "."))
                        : s.modid().equals(modId);
                if (!mine || !Arrays.asList(s.value()).contains(DIST)) continue;
                initialize(c); // as FML does: a subscriber's static fields (e.g. deferred entries) exist before registration
                (s.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
            }
            ModLoadingContext.get().setActiveContainer(null);
        }
        postModBus(container -> new FMLConstructModEvent(container));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.STARTUP, FMLPaths.CONFIGDIR.get());
        for (ModContainer container : mods) RegistryManager.postRegistryEvents(container.getEventBus());
        postModBus(c -> new BlockEntityTypeAddBlocksEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        postModBus(c -> new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement> placements = new LinkedHashMap<>();
        postModBus(c -> new RegisterSpawnPlacementsEvent(placements));
        placements.forEach(StandInLauncher::placeSpawns);
        postModBus(c -> new RegisterPayloadHandlersEvent());
        for (PackType type : PackType.values()) postModBus(c -> new AddPackFindersEvent(type));
        loadClient();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        // Each mod gets the common and then the client setup event in turn, on this thread.
        // NeoForge instead dispatches both setup events to the mods in parallel on worker threads.
        postModBus(FMLCommonSetupEvent::new);
        postModBus(FMLClientSetupEvent::new);
        WailaRegistrations.load(jadePlugins); // Jade registers its plugins once the mods have loaded
    }

    /** The client's registrations, as the game makes them while it opens its window and first loads its resources. */
    private void loadClient() {
        Minecraft mc = Minecraft.getInstance();
        postModBus(c -> new RegisterKeyMappingsEvent());
        KeyMapping.resetMapping();
        postModBus(c -> new RegisterParticleProvidersEvent(mc.particleEngine));
        postModBus(c -> new RegisterMenuScreensEvent());
        postModBus(c -> new RegisterClientExtensionsEvent());
        postModBus(c -> new RegisterItemDecorationsEvent());
        postModBus(c -> new ModelEvent.RegisterAdditional());
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        postModBus(c -> layers);
        Map<net.minecraft.client.model.geom.ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> roots = new HashMap<>();
        layers.getLayers().forEach((location, definition) -> roots.put(location, definition.get()));
        mc.getEntityModels().addRoots(roots);
        postModBus(c -> new EntityRenderersEvent.RegisterRenderers());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        postModBus(c -> reload);
        // Each listener reloads on its own, at once, on this thread, with a barrier that never
        // waits. The game instead reloads all its listeners together: it prepares them on
        // background threads, and each waits at the barrier for the others before applying.
        for (PreparableReloadListener listener : reload.getListeners()) {
            listener.reload(CompletableFuture::completedFuture, mc.getResourceManager(), InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE,
                    Runnable::run, Runnable::run).join();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void placeSpawns(EntityType<?> type, RegisterSpawnPlacementsEvent.Placement placement) {
        SpawnPlacements.register((EntityType) type, placement.placementType(), placement.heightmap(), (SpawnPlacements.SpawnPredicate) placement.predicate());
    }

    private void construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> {
            if (type == IEventBus.class) return bus;
            if (type == ModContainer.class) return container;
            if (type == Dist.class) return DIST;
            throw new IllegalStateException("Unsupported @Mod constructor argument " + type + " in " + modClass);
        }).toArray();
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void initialize(Class<?> c) {
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface EventFactory {
        Event create(ModContainer container);
    }

    private void postModBus(EventFactory factory) {
        for (ModContainer container : mods) {
            ModLoadingContext.get().setActiveContainer(container);
            container.getEventBus().post(factory.create(container));
        }
        ModLoadingContext.get().setActiveContainer(null);
    }

    /** The mod ids named by each META-INF/neoforge.mods.toml on the class path. */
    private static Set<String> readModIds() {
        Set<String> ids = new LinkedHashSet<>();
        try {
            for (URL url : java.util.Collections.list(loader().getResources("META-INF/neoforge.mods.toml"))) {
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(in).get("mods");
                    for (Config mod : entries) ids.add(mod.get("modId"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (ids.isEmpty()) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        return ids;
    }

    /** The classes of the class path folders (and of jars holding a mods.toml) that carry @Mod, @EventBusSubscriber or a JEI, EMI or Jade plugin mark. */
    private static List<Class<?>> scan() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (URL url : java.util.Collections.list(loader().getResources(""))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (String property : new String[]{"java.class.path", "surefire.test.class.path"}) {
            for (String entry : System.getProperty(property, "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath());
            }
        }
        List<Class<?>> found = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) scanTree(root, root, found, seen);
            else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                try (var fs = java.nio.file.FileSystems.newFileSystem(root)) {
                    Path jarRoot = fs.getPath("/");
                    if (Files.exists(jarRoot.resolve("META-INF/neoforge.mods.toml"))) scanTree(jarRoot, jarRoot, found, seen);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    private static void scanTree(Path root, Path dir, List<Class<?>> found, Set<String> seen) {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains(MOD) && !bytes.contains(SUBSCRIBER) && PLUGINS.stream().noneMatch(bytes::contains)) continue;
                String name = root.relativize(file).toString().replace(File.separatorChar, '/').replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                if (!seen.add(name)) continue;
                try {
                    found.add(Class.forName(name, false, loader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.warn("Cannot load {}: {}", name, e.toString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ClassLoader loader() {
        return StandInLauncher.class.getClassLoader();
    }

    // ---- the server, its player and the client

    private ServerPlayer logIn() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().op(profile, 4);
        // The client learns of its player before the server's login event, so that payloads sent then reach it.
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(server.overworld());
        mc.player = new LocalPlayer(mc, mc.level, profile);
        mc.gameMode = new MultiPlayerGameMode();
        server.getPlayerList().placeNewPlayer(serverPlayer);
        syncClientPlayer(serverPlayer);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        return serverPlayer;
    }

    private void buildCreativeTabs() {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS,
                player.hasPermissions(2), server.registryAccess());
        // The tabs are filled once, at start, using the player's op state at that moment. The game
        // refills them when the player's permission level or the enabled feature flags change.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(parameters);
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab,
                    BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow());
            postModBus(c -> event);
            tab.addEventStacks(event.getAddedStacks());
        }
    }

    /** What the network would tell the client of its player: dimension, position, rotation and game mode. */
    private static void syncClientPlayer(ServerPlayer serverPlayer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.level == null || mc.level.source() != serverPlayer.level()) {
            mc.level = new ClientLevel(serverPlayer.level());
            mc.player.setLevel(mc.level);
        }
        mc.player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        mc.gameMode.setLocalMode(serverPlayer.gameMode.getGameModeForPlayer());
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer(() -> true);
        syncClientPlayer(player);
        Minecraft.getInstance().tick();
    }

    /** Runs one typed line (a leading / optional) as the player, with its op level. */
    public void runCommand(String line) {
        // Success messages always reach the player here. A real player's own command source
        // accepts success messages only while the sendCommandFeedback game rule is on.
        CommandSource toPlayer = new CommandSource() {
            @Override public void sendSystemMessage(Component message) { player.sendSystemMessage(message); }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return true; }
        };
        CommandSourceStack source = new CommandSourceStack(toPlayer, player.position(), new Vec2(player.getXRot(), player.getYRot()),
                player.serverLevel(), server.getProfilePermissions(player.getGameProfile()), player.getName().getString(),
                player.getDisplayName(), server, player);
        server.getCommands().performPrefixedCommand(source, line.strip());
    }

    /**
     * What came out since the last call, as text: the messages sent to the player (chat, and action bar marked), those the
     * client showed, the toasts, and the text of a newly opened screen (initialised by setScreen, rendered once here).
     */
    public List<String> output() {
        List<String> out = new ArrayList<>();
        List<ServerPlayer.SentMessage> sent = player.getSentMessages();
        for (; shownMessages < sent.size(); shownMessages++) {
            ServerPlayer.SentMessage m = sent.get(shownMessages);
            out.add((m.overlay() ? "[action bar] " : "") + m.text().getString());
        }
        Minecraft mc = Minecraft.getInstance();
        for (; shownChat < mc.player.chatMessages().size(); shownChat++) out.add(mc.player.chatMessages().get(shownChat).getString());
        for (; shownOverlay < mc.player.overlayMessages().size(); shownOverlay++) {
            out.add("[action bar] " + mc.player.overlayMessages().get(shownOverlay).getString());
        }
        for (; shownToasts < mc.getToasts().toastTexts().size(); shownToasts++) {
            out.add("[toast] " + String.join(" | ", mc.getToasts().toastTexts().get(shownToasts)));
        }
        if (mc.screen != shownScreen) {
            shownScreen = mc.screen;
            if (shownScreen != null) {
                out.add("[screen " + shownScreen.getClass().getSimpleName() + "]");
                for (String text : mc.renderFrame(0, 0).drawnText()) out.add("  " + text);
            }
        }
        return out;
    }

    /** Stops the server as the game does: stopping event, players out, stopped event. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        server.stopServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
