// Stand-in for Minecraft 1.21.1's FormattedCharSequence: styled code points handed to a sink.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codepoint, Style style) { return sink -> sink.accept(0, style, codepoint); }

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int i = 0;
            // Lone surrogates reach the sink unchanged; the game's string decomposer passes the
            // replacement character for them instead.
            for (int cp : text.codePoints().toArray()) {
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence a, FormattedCharSequence b) { return sink -> a.accept(sink) && b.accept(sink); }

    static FormattedCharSequence composite(FormattedCharSequence... parts) { return composite(List.of(parts)); }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
}
