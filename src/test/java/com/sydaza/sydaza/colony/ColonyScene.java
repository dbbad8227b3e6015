package com.sydaza.sydaza.colony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.worldgen.ModFeatures;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A scene of the colony tests, in the band x, z 300000..350000: colonies placed as the world generator places them, the
 * player moved among them, and on close the player (position, inventory, mod data, advancements, game mode), the day
 * time and the colonies put back as they were.
 */
public final class ColonyScene implements AutoCloseable {
    private final ServerPlayer player = TestGame.player();
    private final ServerLevel level = TestGame.level();
    private final CompoundTag saved = player.saveWithoutId(new CompoundTag());
    private final Map<AttachmentType<?>, Optional<?>> data = new HashMap<>();
    private final Set<AdvancementHolder> done = new HashSet<>(player.getAdvancements().getCompleted());
    private final GameType mode = player.gameMode.getGameModeForPlayer();
    private final long dayTime = level.getDayTime();
    private final List<BlockPos> sites = new ArrayList<>();

    private ColonyScene() {
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) data.put(type, player.getExistingData(type));
        TestGame.output();
    }

    public static ColonyScene begin() {
        return new ColonyScene();
    }

    /** The centre of site n of the band: a grid 4000 blocks apart, so that no two sites see each other. */
    public static BlockPos site(int n) {
        return new BlockPos(300500 + 4000 * (n % 12), -30, 300500 + 4000 * (n / 12));
    }

    /** A Mycilian village as the world generator places it at site n, with its colony and residents. */
    public ColonySavedData.Colony village(int n) {
        BlockPos origin = site(n);
        sites.add(origin);
        // Seed 0 draws a village (not ruins) outside the people's heartland.
        ModFeatures.MYCILIAN_VILLAGE.get().place(new FeaturePlaceContext<>(Optional.empty(), level,
                level.getChunkSource().getGenerator(), RandomSource.create(0), origin, NoneFeatureConfiguration.INSTANCE));
        return ColonySavedData.get(level).nearest(level, origin, 1);
    }

    /** Watches a site made by other means (a founded colony), so that it is cleared on close. */
    public void watch(BlockPos center) {
        sites.add(center);
    }

    /** Moves the player to the block above pos. */
    public void stand(BlockPos pos) {
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
    }

    /** Right-clicks the entity with what the main hand holds. */
    public InteractionResult use(Entity target) {
        return player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** Takes offer i of the open trade as the screen does: the payment moved in from the inventory, the result shift-clicked. */
    public ItemStack trade(int offer) {
        MerchantMenu menu = (MerchantMenu) player.containerMenu;
        menu.setSelectionHint(offer);
        menu.tryMoveItems(offer);
        return menu.quickMoveStack(player, 2);
    }

    /** Whether the player holds sydaza:path. */
    public static boolean hasAdvancement(Player player, String path) {
        AdvancementHolder holder = TestGame.game().server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("sydaza", path));
        return holder != null && ((ServerPlayer) player).getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void close() {
        ColonySavedData colonies = ColonySavedData.get(level);
        for (BlockPos site : sites) {
            for (ColonySavedData.Colony c : new ArrayList<>(colonies.all(level))) {
                if (c.center.distSqr(site) < 200 * 200) {
                    c.raid = null;
                    colonies.remove(c);
                }
            }
            for (Entity e : level.getEntities((Entity) null, new AABB(site).inflate(200), e -> !(e instanceof Player))) {
                e.discard();
            }
        }
        player.closeContainer();
        Minecraft.getInstance().setScreen(null);
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            Optional<?> before = data.get(type);
            if (before != null && before.isPresent()) player.setData((AttachmentType) type, before.get());
            else player.removeData(type);
        }
        if (!saved.contains(Entity.PERSISTENT_DATA)) {
            for (String key : new ArrayList<>(player.getPersistentData().getAllKeys())) player.getPersistentData().remove(key);
        }
        player.removeAllEffects();
        player.load(saved);
        Vec3 at = player.position();
        player.teleportTo(level, at.x, at.y, at.z, player.getYRot(), player.getXRot());
        player.setShiftKeyDown(false);
        player.setGameMode(mode);
        for (AdvancementHolder holder : player.getAdvancements().getCompleted()) {
            if (done.contains(holder)) continue;
            for (String criterion : holder.value().criteria().keySet()) player.getAdvancements().revoke(holder, criterion);
        }
        level.setDayTime(dayTime);
        TestGame.output();
    }
}
