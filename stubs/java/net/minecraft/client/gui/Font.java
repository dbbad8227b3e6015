// Stand-in for Minecraft 1.21.1's Font: fixed 6 px per character, 9 px lines, greedy word wrap; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Measures text at a fixed 6 px per code point, unlike Minecraft's Font, where each glyph has its
 * own width. The draw methods draw nothing and only return the x after the text. split,
 * wordWrapHeight and the cut methods count characters instead of adding up glyph widths.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(GuiGraphics.plain(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= chars) return text;
        return tail ? text.substring(text.offsetByCodePoints(0, count - chars))
                : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String cut = plainSubstrByWidth(text.getString(), maxWidth);
        return Component.literal(cut).withStyle(styleOf(text));
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = styleOf(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, style));
        return lines;
    }

    public List<FormattedText> splitIgnoringLanguage(FormattedText text, int maxWidth) {
        Style style = styleOf(text);
        List<FormattedText> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) lines.add(Component.literal(line).withStyle(style));
        return lines;
    }

    public int wordWrapHeight(String text, int maxWidth) {
        return lineHeight * wrap(text, maxWidth).size();
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return wordWrapHeight(text.getString(), maxWidth);
    }

    /**
     * Always false here, where Minecraft's Font reports whether the selected language is written
     * right to left.
     */
    public boolean isBidirectional() {
        return false;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getString(), x, y, color, dropShadow, pose, bufferSource, displayMode, backgroundColor, packedLight);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return drawInBatch(GuiGraphics.plain(text), x, y, color, dropShadow, pose, bufferSource, displayMode, backgroundColor, packedLight);
    }

    private static Style styleOf(FormattedText text) {
        return text instanceof Component c ? c.getStyle() : Style.EMPTY;
    }

    /** Greedy wrap on spaces; a word wider than the line is cut by characters; newlines always break. */
    List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.isEmpty()) line.append(word);
                else if (line.length() + 1 + word.length() <= perLine) line.append(' ').append(word);
                else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
