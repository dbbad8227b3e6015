package com.sydaza.sydaza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillData;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A test's scene in its own area: on close the player (position, inventory, health, effects, mod data, skills,
 * advancements, game mode), the difficulty and the screen are put back, and the colonies and entities around the watched spots are
 * cleared.
 */
public final class Scene implements AutoCloseable {
    public final ServerPlayer player = TestGame.player();
    public final ServerLevel level = TestGame.level();
    private final CompoundTag saved = player.saveWithoutId(new CompoundTag());
    private final Map<AttachmentType<?>, Optional<?>> data = new HashMap<>();
    private final Map<AdvancementHolder, Set<String>> progress = new HashMap<>();
    private final GameType mode = player.gameMode.getGameModeForPlayer();
    private final Difficulty difficulty = level.getDifficulty();
    private final List<BlockPos> watched = new ArrayList<>();
    private final int[][] skills = new int[SkillCategory.values().length][];

    public Scene() {
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) data.put(type, player.getExistingData(type));
        for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) progress.put(holder, criteria(holder));
        for (SkillCategory c : SkillCategory.values()) {
            skills[c.ordinal()] = new int[]{SkillData.get(player.server).level(player.getUUID(), c), SkillData.get(player.server).xp(player.getUUID(), c)};
        }
        player.setGameMode(GameType.SURVIVAL);
        TestGame.output();
    }

    /** Clears the colonies and entities within 160 blocks of pos on close. */
    public BlockPos watch(BlockPos pos) {
        watched.add(pos);
        return pos;
    }

    /** Moves the player onto the block pos (feet at its bottom). */
    public void stand(BlockPos pos) {
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        player.fallDistance = 0;
    }

    /** A stone floor of the given radius under y, with air above it up to height. */
    public void floor(BlockPos center, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlockAndUpdate(center.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
                for (int dy = 0; dy < height; dy++) level.setBlockAndUpdate(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** A closed room: the floor, and a stone ceiling at y + height over it. */
    public void cave(BlockPos center, int radius, int height) {
        floor(center, radius, height);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) level.setBlockAndUpdate(center.offset(dx, height, dz), Blocks.STONE.defaultBlockState());
        }
    }

    /** The text the player reads for a translation key. */
    public static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** Whether one of the lines contains the text. */
    public static boolean saw(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Whether the player holds sydaza:path. */
    public boolean done(String path) {
        AdvancementHolder holder = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath(Sydaza.MODID, path));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private Set<String> criteria(AdvancementHolder holder) {
        Set<String> out = new HashSet<>();
        player.getAdvancements().getOrStartProgress(holder).getCompletedCriteria().forEach(out::add);
        return out;
    }

    /** Whether the text drawn by a screen shows the text (a screen wraps long lines). */
    public static boolean shows(List<String> drawn, String text) {
        return String.join("", drawn).replace(" ", "").contains(text.replace(" ", ""));
    }

    /** Whether one of the lines is a toast showing the text (a toast wraps its lines: " | " joins them). */
    public static boolean toasted(List<String> lines, String text) {
        String wanted = text.replace(" ", "");
        return lines.stream().anyMatch(line -> line.startsWith("[toast] ")
                && line.substring(8).replace(" | ", "").replace(" ", "").contains(wanted));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void close() {
        ColonySavedData colonies = ColonySavedData.get(level);
        for (BlockPos pos : watched) {
            for (ColonySavedData.Colony c : new ArrayList<>(colonies.all(level))) {
                if (c.center.distSqr(pos) < 160 * 160) colonies.remove(c);
            }
            for (Entity e : level.getEntities((Entity) null, new AABB(pos).inflate(160), e -> !(e instanceof Player))) e.discard();
        }
        player.closeContainer();
        Minecraft.getInstance().setScreen(null);
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            Optional<?> before = data.get(type);
            if (before != null && before.isPresent()) player.setData((AttachmentType) type, before.get());
            else player.removeData(type);
        }
        player.removeAllEffects();
        player.clearFire();
        player.load(saved);
        Vec3 at = player.position();
        player.teleportTo(level, at.x, at.y, at.z, player.getYRot(), player.getXRot());
        player.setGameMode(mode);
        progress.forEach((holder, had) -> {
            for (String criterion : criteria(holder)) if (!had.contains(criterion)) player.getAdvancements().revoke(holder, criterion);
        });
        for (SkillCategory c : SkillCategory.values()) {
            SkillData.get(player.server).setLevel(player.getUUID(), c, skills[c.ordinal()][0]);
            SkillData.get(player.server).addXp(player.getUUID(), c, skills[c.ordinal()][1]);
        }
        level.setDifficulty(difficulty);
        TestGame.output();
    }
}
