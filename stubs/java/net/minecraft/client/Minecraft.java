// Stand-in for Minecraft 1.21.1's Minecraft: the client singleton (player, level, screen, HUD, font, options, toasts, the music it would pick); no window or sound.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final Gui gui;
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    @Nullable public Entity crosshairPickEntity;
    @Nullable private Entity cameraEntity;
    private final Window window = new Window();
    private final ToastComponent toasts;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SkinManager skinManager = new SkinManager();
    private final Set<Integer> heldKeys = new HashSet<>();
    private final ResourceManager resourceManager = ResourceManager.classpath(PackType.CLIENT_RESOURCES);
    private boolean pause;

    private Minecraft() {
        this.gameRenderer = new GameRenderer(this);
        this.gui = new Gui(this);
        this.toasts = new ToastComponent(this);
    }

    public static Minecraft getInstance() {
        // The instance is built on first call; in the game it is set once when the client starts,
        // and this method only returns it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void setScreen(@Nullable Screen guiScreen) {
        // No ScreenEvent.Opening or Closing is posted, null outside a level does not become the
        // title screen, and held key mappings are not released; vanilla does all three.
        if (screen != null) screen.removed();
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the tick events around the screen and particle updates. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        // Any pause screen pauses here; vanilla pauses only in a single-player world that is not
        // opened to LAN.
        pause = screen != null && screen.isPauseScreen();
        if (screen != null) screen.tick();
        if (!pause) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Draws one frame the way the game does, without pixels: the HUD (its layers between RenderGuiEvent.Pre/Post) when in a level,
     * then the open screen between ScreenEvent.Render.Pre and Post. The returned graphics holds the text drawn.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (level != null && !options.hideGui) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, DeltaTracker.ONE)).isCanceled()) {
                gui.render(graphics, DeltaTracker.ONE);
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ONE));
            }
        }
        Screen current = screen;
        if (current != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(current, graphics, mouseX, mouseY, 1.0F)).isCanceled()) {
                current.render(graphics, mouseX, mouseY, 1.0F);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(current, graphics, mouseX, mouseY, 1.0F));
            }
        }
        return graphics;
    }

    /** The music the game would play now, as NeoForge's SelectMusicEvent leaves it (the biome's in a level, else the menu's). */
    @Nullable
    public Music getSituationalMusic() {
        Music music = Musics.MENU;
        if (player != null && level != null) {
            // Creative music is chosen in every dimension, and underwater, End and screen music
            // are never chosen; vanilla checks those cases first and picks creative music only in
            // the Overworld.
            music = player.getAbilities().instabuild && player.getAbilities().mayfly ? Musics.CREATIVE
                    : level.getBiome(player.blockPosition()).value().getBackgroundMusic().orElse(Musics.GAME);
        }
        return NeoForge.EVENT_BUS.post(new SelectMusicEvent(music)).getMusic();
    }

    /** A mouse button pressed over the open screen, as the mouse handler passes it on. */
    public boolean clickScreen(double mouseX, double mouseY, int button) {
        Screen current = screen;
        if (current == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(current, mouseX, mouseY, button)).isCanceled())
            return true;
        boolean handled = current.mouseClicked(mouseX, mouseY, button);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(current, mouseX, mouseY, button, handled));
        return handled;
    }

    /** A keyboard key pressed: to the open screen, or else a click of the key mappings bound to it. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        } else {
            // Only clicks are counted, so isDown stays false; vanilla's keyboard handler also
            // marks the mappings held until the key is released.
            KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(keyCode));
        }
    }

    public boolean isPaused() {
        return pause;
    }

    public boolean isSameThread() {
        // This value is fixed at true; vanilla compares the calling thread with the game's main
        // thread.
        return true;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public Window getWindow() {
        return window;
    }

    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /** Whether a keyboard key is held (what the game asks GLFW). */
    public boolean isKeyDown(int keyCode) {
        return heldKeys.contains(keyCode);
    }

    /** Holds or releases a keyboard key. */
    public void setKeyDown(int keyCode, boolean down) {
        if (down) heldKeys.add(keyCode);
        else heldKeys.remove(keyCode);
    }
}
