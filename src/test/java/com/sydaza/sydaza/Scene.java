package com.sydaza.sydaza;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillData;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.worldgen.ModFeatures;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A test's scene in its own area: on close the player (position, inventory, health, effects, mod data, skills,
 * advancements, game mode), the difficulty, the screen and, if kept, the day time are put back, and the colonies and
 * entities around the watched spots are cleared.
 */
public final class Scene implements AutoCloseable {
    public final ServerPlayer player = revived(TestGame.player());
    public final ServerLevel level = TestGame.level();
    private final CompoundTag saved = player.saveWithoutId(new CompoundTag());
    private final Map<AttachmentType<?>, Optional<?>> data = new HashMap<>();
    private final Map<AdvancementHolder, Set<String>> progress = new HashMap<>();
    private final GameType mode = player.gameMode.getGameModeForPlayer();
    private final Difficulty difficulty = level.getDifficulty();
    private final long dayTime = level.getDayTime();
    private boolean keepsDayTime;
    private final List<BlockPos> watched = new ArrayList<>();
    private final SkillData skillData = SkillData.get(player.server);
    private final int[][] skills = new int[SkillCategory.values().length][];
    private final List<String> unlocked = List.copyOf(skillData.unlocked(player.getUUID()));
    private final long ultimateReadyAt = skillData.ultimateReadyAt(player.getUUID());
    /** The world's own random events, quiet while a test runs; the tests of those events turn them on themselves. */
    private final Map<ModConfigSpec.DoubleValue, Double> events = new HashMap<>();

    /** A player that an earlier test let die is brought back where he stands, so the next test starts alive. */
    private static ServerPlayer revived(ServerPlayer player) {
        if (player.isRemoved() || player.isDeadOrDying()) {
            player.unsetRemoved();
            player.deathTime = 0;
            player.setHealth(player.getMaxHealth());
            if (!player.serverLevel().players().contains(player)) player.serverLevel().addNewPlayer(player);
        }
        return player;
    }

    public Scene() {
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) data.put(type, player.getExistingData(type));
        for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) progress.put(holder, criteria(holder));
        UUID id = player.getUUID();
        for (SkillCategory c : SkillCategory.values()) {
            skills[c.ordinal()] = new int[]{skillData.level(id, c), skillData.xp(id, c), skillData.stars(id, c)};
        }
        player.setGameMode(GameType.SURVIVAL);
        SydazaConfig c = SydazaConfig.INSTANCE;
        for (ModConfigSpec.DoubleValue value : List.of(c.tremorsFrequency, c.sporeBloomFrequency, c.eruptionsFrequency,
                c.questEventsFrequency, c.miniBossSpawnFrequency, c.meteoriteTriggerChance, c.meteorShowerTriggerChance)) {
            events.put(value, value.get());
            value.set(0.0);
        }
        TestGame.output();
    }

    /** Puts the day time back on close too. */
    public Scene keepDayTime() {
        keepsDayTime = true;
        return this;
    }

    /** Clears the player's skills, so that the test starts from nothing (they are put back on close). */
    public void clearSkills() {
        skillData.reset(player.getUUID());
    }

    /** Clears the colonies and entities within 200 blocks of pos on close. */
    public BlockPos watch(BlockPos pos) {
        watched.add(pos);
        return pos;
    }

    /** Moves the player onto the block pos (feet at its bottom). */
    public void stand(BlockPos pos) {
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        player.fallDistance = 0;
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

    /** A stone floor of the given radius under y, with air above it up to height. */
    public void floor(BlockPos center, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlockAndUpdate(center.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
                for (int dy = 0; dy < height; dy++) level.setBlockAndUpdate(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** A closed room: stone floor under y, stone ceiling at y + height, air between, over the square of the radius. */
    public void cave(BlockPos center, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlockAndUpdate(center.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(center.offset(dx, height, dz), Blocks.STONE.defaultBlockState());
                for (int dy = 0; dy < height; dy++) level.setBlockAndUpdate(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** Strikes the target with the weapon in the main hand, at full strength (a second's wait) and through its hurt time. */
    public void hit(LivingEntity target, ItemStack weapon) {
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        TestGame.tick(20);
        target.invulnerableTime = 0;
        player.attack(target);
    }

    /** Adds a new entity of the type standing at the block's centre. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T spawn(EntityType<?> type, int x, int y, int z) {
        Entity entity = type.create(level);
        entity.moveTo(x + 0.5, y, z + 0.5, 0, 0);
        level.addFreshEntity(entity);
        return (T) entity;
    }

    /** A village of the people as the world generator places it at origin, with its colony and residents; cleared on close. */
    public ColonySavedData.Colony village(Faction people, BlockPos origin) {
        watch(origin);
        (people == Faction.MYCILIAN ? ModFeatures.MYCILIAN_VILLAGE : ModFeatures.IGNEEN_VILLAGE).get()
                .place(new FeaturePlaceContext<>(Optional.empty(), level, level.getChunkSource().getGenerator(),
                        RandomSource.create(0), origin, NoneFeatureConfiguration.INSTANCE));
        return ColonySavedData.get(level).nearest(level, origin, 1);
    }

    /** The colony's first resident in the role. */
    public MycilianEntity resident(ColonySavedData.Colony colony, ColonistRole role) {
        return ColonyHeart.residents(level, colony).stream().filter(m -> m.getRole() == role).findFirst().orElseThrow();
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
    public static boolean done(String path) {
        AdvancementHolder holder = advancement(path);
        return holder != null && TestGame.player().getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** Takes the advancements sydaza:path back from the player (a scene does so itself on close). */
    public static void revoke(String... paths) {
        for (String path : paths) {
            AdvancementHolder holder = advancement(path);
            if (holder != null) for (String c : holder.value().criteria().keySet()) TestGame.player().getAdvancements().revoke(holder, c);
        }
    }

    private static AdvancementHolder advancement(String path) {
        return TestGame.player().server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath(Sydaza.MODID, path));
    }

    private Set<String> criteria(AdvancementHolder holder) {
        Set<String> out = new HashSet<>();
        player.getAdvancements().getOrStartProgress(holder).getCompletedCriteria().forEach(out::add);
        return out;
    }

    /** The text the open screen draws now. */
    public static List<String> screenText() {
        return Minecraft.getInstance().renderFrame(0, 0).drawnText();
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
        UUID id = player.getUUID();
        skillData.reset(id);
        for (SkillCategory c : SkillCategory.values()) {
            skillData.setLevel(id, c, skills[c.ordinal()][0]);
            skillData.addXp(id, c, skills[c.ordinal()][1]);
            skillData.setStars(id, c, skills[c.ordinal()][2]);
        }
        unlocked.forEach(node -> skillData.forceUnlock(id, node));
        skillData.setUltimateReadyAt(id, ultimateReadyAt);
        SkillManager.applyPerks(player);
        ColonySavedData colonies = ColonySavedData.get(level);
        for (BlockPos pos : watched) {
            for (ColonySavedData.Colony c : new ArrayList<>(colonies.all(level))) {
                if (c.center.distSqr(pos) < 200 * 200) {
                    c.raid = null;
                    colonies.remove(c);
                }
            }
            for (Entity e : level.getEntities((Entity) null, new AABB(pos).inflate(200), e -> !(e instanceof Player))) e.discard();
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
        player.setShiftKeyDown(false);
        player.setGameMode(mode);
        progress.forEach((holder, had) -> {
            for (String criterion : criteria(holder)) if (!had.contains(criterion)) player.getAdvancements().revoke(holder, criterion);
        });
        level.setDifficulty(difficulty);
        if (keepsDayTime) level.setDayTime(dayTime);
        events.forEach(ModConfigSpec.DoubleValue::set);
        TestGame.output();
    }

    /** The loot tables of the containers around pos; each must name a table that exists. */
    public static Set<String> lootTables(BlockPos pos, int r, int down, int up) {
        ServerLevel level = TestGame.level();
        Set<String> out = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -down, -r), pos.offset(r, up, r))) {
            BlockEntity be = level.getChunkAt(p).getBlockEntity(p);
            if (be instanceof RandomizableContainerBlockEntity c && c.getLootTable() != null) {
                assertNotEquals(LootTable.EMPTY, level.getServer().reloadableRegistries().getLootTable(c.getLootTable()),
                        c.getLootTable() + " exists");
                out.add(c.getLootTable().location().getPath());
            }
        }
        return out;
    }
}
