// Stand-in for Minecraft 1.21.1's TranslatableContents: resolves its key through Language when visited.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    public Object getArgument(int index) { return index >= 0 && index < args.length ? args[index] : null; }

    // The translated pattern split into literal pieces and the arguments it names.
    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        // The pattern is looked up and split again on every visit, while Minecraft caches the
        // split parts until the language instance changes.
        String pattern = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(pattern);
        int pos = 0, implicit = 0;
        while (m.find()) {
            if (m.start() > pos) parts.add(FormattedText.of(pattern.substring(pos, m.start())));
            String conv = m.group(2);
            if ("%".equals(conv)) {
                parts.add(FormattedText.of("%"));
            } else if (!conv.isEmpty()) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : implicit++;
                parts.add(argument(index));
            }
            pos = m.end();
        }
        if (pos < pattern.length()) parts.add(FormattedText.of(pattern.substring(pos)));
        return parts;
    }

    private FormattedText argument(int index) {
        Object a = getArgument(index);
        if (a == null) return FormattedText.of(index < args.length ? "null" : "");
        return a instanceof Component c ? c : FormattedText.of(String.valueOf(a));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
