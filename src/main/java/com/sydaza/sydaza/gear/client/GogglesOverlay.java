/*
 * Highlights ore blocks around the local player while goggles are worn, driven by two client event
 * handlers that share a static outline list. Every 10th client tick, the tick handler clears the
 * list and, if goggles are on, rescans a sphere around the player, storing each ore position with
 * a colour. The render handler draws a pulsing box around each stored position after the level is
 * rendered. Colours come from fixed tables by block id or ore family, or else from a per-block
 * cached colour taken from the map colour or the block texture.
 */
package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.gear.Jewels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.Tags;

/**
 * Prospector goggles' ore vision: while worn, the area around the player is scanned for
 * ores every 10 ticks and a pulsing outline is drawn around each one found.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class GogglesOverlay {

    /** Any block tagged as an ore, so tagged ores from other mods are found as well. */
    private static final Predicate<BlockState> IS_ORE = s -> s.is(Tags.Blocks.ORES);
    /**
     * Sphere radius in blocks; 8 spans 17 blocks per axis, which covers at most 2 sections per
     * axis, so at most 2×2 chunks and 2 vertical sections are visited.
     */
    private static final int RADIUS = 8;
    /**
     * The scan stops as soon as this many ores are stored, so the list never holds more than 400
     * outlines.
     */
    private static final int MAX_OUTLINES = 400;

    /**
     * Colour is packed 0xRRGGBB with no alpha; the pulsing alpha is applied at draw time.
     */
    private record Outline(BlockPos pos, int color) {}
    /**
     * Filled by the tick handler and read by the render handler, so outlines persist unchanged for
     * the 9 ticks between scans.
     */
    private static final List<Outline> OUTLINES = new ArrayList<>();
    /**
     * Counts only ticks on which a player and level exist, because the null check returns before
     * it is incremented.
     */
    private static int ticks;

    private GogglesOverlay() {}

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // Clearing here keeps outlines from a previous world from being drawn after leaving it.
        if (player == null || level == null) {
            OUTLINES.clear();
            return;
        }
        // E.g. the 10th, 20th, 30th counted tick scan; the other nine return with the list
        // untouched.
        if (++ticks % 10 != 0) {
            return;
        }
        // Cleared before the goggles check, so taking the goggles off empties the list at the next
        // scan tick.
        OUTLINES.clear();
        if (Jewels.wearsGoggles(player)) {
            scan(level, player.blockPosition(), RADIUS);
        }
    }

    /**
     * Scans the loaded chunks around the player section by section, only looking inside
     * non-empty sections whose palette may contain an ore, and keeps blocks within the sphere.
     */
    private static void scan(final ClientLevel level, final BlockPos center, final int r) {
        // Squared radius, compared with squared distances so no square root is needed; long keeps
        // the products from overflowing.
        long r2 = (long) r * r;
        // Clamped to the build limits so no section index outside the world is computed.
        int minY = Math.max(center.getY() - r, level.getMinBuildHeight());
        int maxY = Math.min(center.getY() + r, level.getMaxBuildHeight() - 1);
        for (int sx = SectionPos.blockToSectionCoord(center.getX() - r); sx <= SectionPos.blockToSectionCoord(center.getX() + r); sx++) {
            for (int sz = SectionPos.blockToSectionCoord(center.getZ() - r); sz <= SectionPos.blockToSectionCoord(center.getZ() + r); sz++) {
                // The false argument asks only for an already loaded chunk; unloaded columns
                // return null and are skipped.
                LevelChunk chunk = level.getChunkSource().getChunk(sx, sz, false);
                if (chunk == null) {
                    continue;
                }
                for (int sy = SectionPos.blockToSectionCoord(minY); sy <= SectionPos.blockToSectionCoord(maxY); sy++) {
                    // Guards against section indices outside the chunk's section array.
                    int index = level.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= chunk.getSectionsCount()) {
                        continue;
                    }
                    LevelChunkSection section = chunk.getSection(index);
                    // maybeHas checks the section palette, so whole sections with no ore state are
                    // skipped without reading 4096 blocks.
                    if (section.hasOnlyAir() || !section.maybeHas(IS_ORE)) {
                        continue;
                    }
                    // World coordinates of the section's origin corner; the loops add local
                    // offsets 0–15.
                    int bx = SectionPos.sectionToBlockCoord(sx);
                    int by = SectionPos.sectionToBlockCoord(sy);
                    int bz = SectionPos.sectionToBlockCoord(sz);
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                long dx = bx + x - center.getX();
                                long dy = by + y - center.getY();
                                long dz = bz + z - center.getZ();
                                // E.g. with r = 8, an offset of (8,0,0) gives 64 = r2 and is kept,
                                // while (8,1,0) gives 65 and is dropped.
                                if (dx * dx + dy * dy + dz * dz > r2) {
                                    continue;
                                }
                                BlockState state = section.getBlockState(x, y, z);
                                if (IS_ORE.test(state)) {
                                    BlockPos pos = new BlockPos(bx + x, by + y, bz + z);
                                    OUTLINES.add(new Outline(pos, colorOf(state, level, pos)));
                                    // Returns from the whole scan, so which 400 ores are kept
                                    // depends on the x, z, y section loop order.
                                    if (OUTLINES.size() >= MAX_OUTLINES) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The outline colour for an ore: fixed colours for this mod's ores and the known ore
     * families, a derived colour for anything else.
     */
    static int colorOf(final BlockState state, final ClientLevel level, final BlockPos pos) {
        // Tests run in order, so a path containing both "sporite" and "echo" gets the sporite
        // colour.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if ("sydaza".equals(id.getNamespace())) {
            String path = id.getPath();
            if (path.contains("sporite")) return 0x3FE6CF;
            if (path.contains("pyrite") || path.contains("braise")) return 0xFF6A1A;
            if (path.contains("meteorique")) return 0xC46BFF;
            if (path.contains("echo")) return 0xA9C4FF;
            if (path.contains("ambre")) return 0xFFB43A;
        }
        // A null family maps to "?", which matches no case and falls to the derived colour.
        OreFamilies.Family family = OreFamilies.matching(state);
        return switch (family == null ? "?" : family.name()) {
            case "coal" -> 0x7A7A7A;
            case "iron" -> 0xE0B89A;
            case "copper" -> 0xE8803F;
            case "gold" -> 0xFFDD33;
            case "redstone" -> 0xFF2A2A;
            case "lapis" -> 0x3A66FF;
            case "diamond" -> 0x4DF0DE;
            case "emerald" -> 0x22E06A;
            case "quartz" -> 0xF4EEE2;
            case "ancient_debris" -> 0xA0663F;
            default -> otherModColor(state, level, pos);
        };
    }

    /**
     * Keyed by block rather than by state and never cleared, so the first colour computed for a
     * block is reused for all its states and positions.
     */
    private static final Map<Block, Integer> OTHER_COLORS = new HashMap<>();

    /**
     * Colour for an ore without a known family, cached per block. The block's map colour is
     * used unless it is a dull one (none, stone, deepslate, nether, black, grey, cyan
     * terracotta); then the texture's most saturated pixels are tried first, falling back to
     * the map colour, or to a light grey when there is none.
     */
    private static int otherModColor(final BlockState state, final ClientLevel level, final BlockPos pos) {
        Integer cached = OTHER_COLORS.get(state.getBlock());
        if (cached != null) {
            return cached;
        }
        // Light grey, kept only when the map colour is NONE and the texture gives no vivid colour.
        int color = 0xF2F2F2;
        MapColor map = state.getMapColor(level, pos);
        // For these dull map colours the texture is tried first; any other map colour is used
        // directly.
        if (map == MapColor.NONE || map == MapColor.STONE || map == MapColor.DEEPSLATE
                || map == MapColor.NETHER || map == MapColor.COLOR_BLACK || map == MapColor.COLOR_GRAY
                || map == MapColor.TERRACOTTA_CYAN) {
            Integer fromTexture = vividColor(state);
            if (fromTexture != null) {
                color = fromTexture;
            } else if (map != MapColor.NONE) {
                color = map.col;
            }
        } else {
            color = map.col;
        }
        OTHER_COLORS.put(state.getBlock(), color);
        return color;
    }

    /**
     * Averages the most saturated quarter of the opaque pixels of the block's particle
     * texture.
     *
     * <p>Returns {@code null} when no pixel has a real hue or the texture can't be read.
     */
    private static Integer vividColor(final BlockState state) {
        try {
            BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
            TextureAtlasSprite sprite = model.getParticleIcon(ModelData.EMPTY);
            int w = sprite.contents().width();
            int h = sprite.contents().height();
            List<int[]> px = new ArrayList<>();
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int argb = sprite.getPixelRGBA(0, x, y); // ABGR, alpha in the top byte
                    // Pixels with alpha below 128 are skipped as mostly transparent.
                    if (argb >>> 24 < 128) {
                        continue;
                    }
                    // Given the ABGR layout, red is the low byte and blue is bits 16–23.
                    int r = argb & 0xFF;
                    int gg = (argb >> 8) & 0xFF;
                    int b = (argb >> 16) & 0xFF;
                    int mx = Math.max(r, Math.max(gg, b));
                    int mn = Math.min(r, Math.min(gg, b));
                    // Stores chroma (max − min channel) first as the sort key, followed by the
                    // three channels.
                    px.add(new int[]{mx - mn, r, gg, b});
                }
            }
            if (px.isEmpty()) {
                return null;
            }
            px.sort((p, q) -> Integer.compare(q[0], p[0])); // most saturated first
            // A quarter of the opaque pixels, at least one: 256 pixels average the top 64, 3
            // pixels only the top 1.
            int take = Math.max(1, px.size() / 4);
            // After the descending sort, index 0 holds the highest chroma, so below 40 no pixel
            // qualifies.
            if (px.get(0)[0] < 40) {
                return null; // no real hue anywhere
            }
            long r = 0;
            long gg = 0;
            long b = 0;
            for (int i = 0; i < take; i++) {
                r += px.get(i)[1];
                gg += px.get(i)[2];
                b += px.get(i)[3];
            }
            // Packs the averages as 0xRRGGBB; averages of 200, 100 and 50 give 0xC86432.
            return (int) (r / take) << 16 | (int) (gg / take) << 8 | (int) (b / take);
        } catch (RuntimeException e) {
            // Unreadable model or texture: the caller falls back to the map colour.
            return null;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // The event fires once per render stage, so this filter draws the outlines only once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || OUTLINES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Outlines are hidden while the GUI is hidden.
        if (mc.level == null || mc.options.hideGui) {
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        // A fresh stack built from the view matrix and shifted by the camera position lets the
        // boxes use world block coordinates directly.
        PoseStack pose = new PoseStack();
        pose.mulPose(event.getModelViewMatrix());
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(XrayRenderType.LINES);
        // Adding the partial tick makes the pulse smooth between ticks; alpha swings 0.40–0.90
        // with a period of about 42 ticks (2π/0.15).
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float alpha = 0.65f + 0.25f * (float) Math.sin(time * 0.15);
        for (Outline outline : OUTLINES) {
            BlockPos p = outline.pos();
            // Unpacks the 0xRRGGBB colour into 0–1 floats for the line vertices.
            float r = ((outline.color() >> 16) & 0xFF) / 255f;
            float g = ((outline.color() >> 8) & 0xFF) / 255f;
            float b = (outline.color() & 0xFF) / 255f;
            // Each box is inset 0.02 on every side, spanning 0.96 of the block.
            LevelRenderer.renderLineBox(pose, vc, p.getX() + 0.02, p.getY() + 0.02, p.getZ() + 0.02,
                    p.getX() + 0.98, p.getY() + 0.98, p.getZ() + 0.98, r, g, b, alpha);
        }
        // Flushes only this render type now, so the lines are submitted during this stage.
        buffers.endBatch(XrayRenderType.LINES);
    }
}
