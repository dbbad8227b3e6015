// Stand-in for Minecraft 1.21.1's GuiGraphics: records every text it is asked to draw (tooltips included), the items it renders and the textures it blits; fills do nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Draws nothing, where Minecraft's GuiGraphics renders everything. String, tooltip and item-count
 * calls add their plain text to drawnText, renderItem adds non-empty stacks to drawnItems, and
 * blit or blitSprite calls that take a ResourceLocation add it to drawnTextures. Fills, lines,
 * outlines, colour and scissor calls do nothing at all.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<String> drawnText = new ArrayList<>();
    private final List<ItemStack> drawnItems = new ArrayList<>();
    private final List<ResourceLocation> drawnTextures = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** The texts drawn so far, in order. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** The items drawn so far (renderItem), in order. */
    public List<ItemStack> drawnItems() {
        return drawnItems;
    }

    /** The textures and sprites blitted so far, in order. */
    public List<ResourceLocation> drawnTextures() {
        return drawnTextures;
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    private void record(String text) {
        // Null and empty text is skipped, so drawing "" leaves no entry in drawnText.
        if (text != null && !text.isEmpty()) drawnText.add(text);
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {}

    public void setColor(float red, float green, float blue, float alpha) {}

    public void enableScissor(int minX, int minY, int maxX, int maxY) {}

    public void disableScissor() {}

    /**
     * Always true because no scissor area is kept; Minecraft's GuiGraphics tests the point against
     * the current scissor rectangle.
     */
    public boolean containsPointInScissor(int x, int y) {
        return true;
    }

    public void hLine(int minX, int maxX, int y, int color) {}

    public void vLine(int x, int minY, int maxY, int color) {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {}

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int z, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, @Nullable String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record(text);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, plain(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * The sprite overloads draw and record nothing, where Minecraft blits the sprite; only the
     * ResourceLocation overloads below are recorded.
     */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite,
                     float red, float green, float blue, float alpha) {}

    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        drawnTextures.add(atlas);
    }

    public void blit(ResourceLocation atlas, int x, int y, int blitOffset, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawnTextures.add(atlas);
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawnTextures.add(atlas);
    }

    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        drawnTextures.add(atlas);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawnTextures.add(sprite);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawnItems.add(stack);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        renderItem(stack, x, y);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {
        renderItem(stack, x, y);
    }

    /**
     * The entity overload and the renderFakeItem ones record nothing, so only the three overloads
     * above fill drawnItems.
     */
    public void renderItem(LivingEntity entity, ItemStack stack, int x, int y, int seed) {}

    public void renderFakeItem(ItemStack stack, int x, int y) {}

    public void renderFakeItem(ItemStack stack, int x, int y, int seed) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {
        if (stack.isEmpty()) return;
        // The stack count is text the player sees.
        if (stack.getCount() != 1 || text != null) record(text == null ? String.valueOf(stack.getCount()) : text);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        record(stack.getHoverName().getString());
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record(text.getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) record(line.getString());
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY, ItemStack stack) {
        for (FormattedText line : lines) record(line.getString());
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        for (FormattedCharSequence line : lines) record(plain(line));
    }
}
