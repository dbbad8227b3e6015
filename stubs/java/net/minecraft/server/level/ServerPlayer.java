// Stand-in for Minecraft 1.21.1's ServerPlayer: plain, only what Sydaza calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

// Connection-less: what the game would send to the client (chat, action bar) is kept in sentMessages for the start to print.
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final List<SentMessage> sentMessages = new ArrayList<>();
    private ClientInformation clientInformation;
    private int containerCounter;
    private boolean disconnected;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable
    private Component tabListDisplayName;

    public record SentMessage(Component text, boolean overlay) {
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation info) {
        this.clientInformation = info;
    }

    @Override
    public void tick() {
        gameMode.tick();
        super.tick();
    }

    // ---- messages
    public List<SentMessage> getSentMessages() {
        return sentMessages;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        sentMessages.add(new SentMessage(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    // ---- game mode
    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type == GameType.SPECTATOR) stopRiding();
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    // ---- menus
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        // A null menu just gives an empty result here; the game also shows a spectator who cannot
        // open the container a red action-bar message.
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        // The open-screen packet: the client opens the screen registered for the menu's type (the menu is shared here).
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null) net.minecraft.client.gui.screens.MenuScreens.open(menu, client.player.getInventory(), provider.getDisplayName());
        return OptionalInt.of(id);
    }

    /**
     * Does nothing; the game sends the offers to the client.
     */
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {
    }

    @Override
    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        // The game also calls the inventory menu's transferState with the closed menu before
        // switching back; this stub does not.
        containerMenu.removed(this);
        if (containerMenu != inventoryMenu) NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        containerMenu = inventoryMenu;
    }

    // ---- connection state
    public boolean hasDisconnected() {
        return disconnected;
    }

    // Stand-in hook: the player list marks a player that logged out.
    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    @Nullable
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    // ---- respawn and teleport
    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    /**
     * sendMessage is ignored, so nothing lands in sentMessages; the game sends a spawn-set message
     * when the point changes.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /**
     * The game first dismounts the player and moves it across levels through its dimension-change
     * path; this stub does neither.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (level == from) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        moveTo(x, y, z, yRot, xRot);
        setLevel(level);
        level.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }

    @Override
    public void die(DamageSource source) {
        if (level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        }
        super.die(source);
    }

    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // The game also keeps inventory and experience when the old player was a spectator; this
        // stub checks only keepEverything and the keepInventory rule.
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (keepEverything) {
            setHealth(old.getHealth());
            foodData = old.foodData;
        }
        for (int i = 0; i < old.getEnderChestInventory().getContainerSize(); i++) {
            getEnderChestInventory().setItem(i, old.getEnderChestInventory().getItem(i));
        }
        // NeoForge keeps only the "PlayerPersisted" part of the persistent data across a respawn.
        if (old.getPersistentData().contains(PERSISTED_NBT_TAG))
            getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        old.copyAttachmentsTo(this, !keepEverything, registryAccess());
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        respawnAngle = old.respawnAngle;
        respawnForced = old.respawnForced;
        getTags().addAll(old.getTags());
    }

    /**
     * Always the player itself; the game returns the entity the player is spectating through, if
     * any.
     */
    public Entity getCamera() {
        return this;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Unlike the game, the previous game mode is neither saved here nor read back, so loading
        // sets it to null.
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) gameMode.setGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")), null);
        if (tag.contains("SpawnX")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            net.minecraft.resources.ResourceLocation dim = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("SpawnDimension"));
            if (dim != null) respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, dim);
        }
    }
}
