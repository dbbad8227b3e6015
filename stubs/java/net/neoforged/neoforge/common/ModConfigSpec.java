// Stand-in for NeoForge 21.1's ModConfigSpec: a working config definition read from a TOML file once loaded.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final UnmodifiableConfig values;
    private final List<ConfigValue<?>> allValues;
    private final Map<List<String>, String> levelComments;
    @Nullable
    private CommentedConfig loadedConfig;

    private ModConfigSpec(Config values, List<ConfigValue<?>> allValues, Map<List<String>, String> levelComments) {
        this.values = values;
        this.allValues = allValues;
        this.levelComments = levelComments;
    }

    public UnmodifiableConfig getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loadedConfig != null;
    }

    @Override
    public boolean isEmpty() {
        return allValues.isEmpty();
    }

    @Override
    public boolean acceptConfig(CommentedConfig config) {
        boolean changed = false;
        for (Map.Entry<List<String>, String> entry : levelComments.entrySet()) {
            if (!config.contains(entry.getKey())) config.set(entry.getKey(), config.createSubConfig());
            if (!Objects.equals(config.getComment(entry.getKey()), entry.getValue())) {
                config.setComment(entry.getKey(), entry.getValue());
                changed = true;
            }
        }
        for (ConfigValue<?> value : allValues) {
            Object raw = config.get(value.path);
            Object corrected = value.correct(raw);
            if (!Objects.equals(raw, corrected)) {
                config.set(value.path, corrected);
                changed = true;
            }
            String comment = value.fileComment();
            if (!Objects.equals(config.getComment(value.path), comment)) {
                config.setComment(value.path, comment);
                changed = true;
            }
            value.clearCache();
        }
        this.loadedConfig = config;
        return changed;
    }

    public void save() {
        if (loadedConfig instanceof FileConfig file) file.save();
    }

    public static class Builder {
        private final Config values = Config.inMemoryUniversal();
        private final List<ConfigValue<?>> allValues = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        @Nullable
        private String translation;
        private boolean restart;

        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment.addAll(Arrays.asList(comment));
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        /**
         * Sets the same flag as gameRestart, so needsRestart cannot tell the two apart, whereas
         * NeoForge keeps world and game restarts as separate restart types.
         */
        public Builder worldRestart() {
            this.restart = true;
            return this;
        }

        public Builder gameRestart() {
            this.restart = true;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (!comment.isEmpty()) levelComments.put(List.copyOf(currentPath), String.join("\n", comment));
            resetContext();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            Class<?> type = defaultValue.getClass();
            return define(split(path), defaultValue, o -> o != null && type.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, validator, null, null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(split(path)), () -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(split(path)), () -> defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, this.build());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop: " + currentPath);
            ModConfigSpec spec = new ModConfigSpec(values, List.copyOf(allValues), Collections.unmodifiableMap(new LinkedHashMap<>(levelComments)));
            for (ConfigValue<?> value : allValues) value.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.contains(value.path)) throw new IllegalArgumentException("Duplicate config value: " + value.path);
            value.comment = String.join("\n", comment);
            value.translation = translation;
            value.restart = restart;
            values.set(value.path, value);
            allValues.add(value);
            resetContext();
            return value;
        }

        private void resetContext() {
            comment.clear();
            translation = null;
            restart = false;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        @Nullable
        private final Object min;
        @Nullable
        private final Object max;
        String comment = "";
        @Nullable
        String translation;
        boolean restart;
        @Nullable
        ModConfigSpec spec;
        @Nullable
        private T cachedValue;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, @Nullable Object min, @Nullable Object max) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.min = min;
            this.max = max;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Before a config is loaded this returns the default, unlike NeoForge, which throws an
            // IllegalStateException when a value is read before its config is loaded.
            if (spec == null || spec.loadedConfig == null) return getDefault();
            if (cachedValue == null) {
                Object raw = spec.loadedConfig.get(path);
                cachedValue = raw == null ? getDefault() : getRaw(raw);
            }
            return cachedValue;
        }

        @SuppressWarnings("unchecked")
        protected T getRaw(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            if (spec == null || spec.loadedConfig == null) throw new IllegalStateException("Cannot set config value before spec is built and loaded");
            spec.loadedConfig.set(path, value);
            cachedValue = value;
        }

        public void save() {
            if (spec != null) spec.save();
        }

        public void clearCache() {
            cachedValue = null;
        }

        public String getTranslationKey() {
            return translation;
        }

        public boolean needsRestart() {
            return restart;
        }

        /** The value to keep for what the file holds: the default when missing or invalid, clamped to the range. */
        Object correct(@Nullable Object raw) {
            if (raw == null || !validator.test(raw)) return getDefault();
            return raw;
        }

        String fileComment() {
            StringBuilder sb = new StringBuilder(comment == null ? "" : comment);
            if (sb.length() > 0) sb.append('\n');
            sb.append("Default: ").append(getDefault());
            if (min != null && max != null) sb.append("\nRange: ").append(min).append(" ~ ").append(max);
            return sb.toString();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements java.util.function.BooleanSupplier {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier, o -> o instanceof Boolean || "true".equals(o) || "false".equals(o), null, null);
        }

        @Override
        protected Boolean getRaw(Object raw) {
            return raw instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(raw));
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return getAsBoolean();
        }

        public boolean isFalse() {
            return !getAsBoolean();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements java.util.function.IntSupplier {
        private final int min;
        private final int max;

        IntValue(List<String> path, Supplier<Integer> defaultSupplier, int min, int max) {
            super(path, defaultSupplier, o -> o instanceof Number, min, max);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer getRaw(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        Object correct(@Nullable Object raw) {
            if (!(raw instanceof Number n)) return getDefault();
            return Math.max(min, Math.min(max, n.intValue()));
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements java.util.function.DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, Supplier<Double> defaultSupplier, double min, double max) {
            super(path, defaultSupplier, o -> o instanceof Number, min, max);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Double getRaw(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Object correct(@Nullable Object raw) {
            if (!(raw instanceof Number n)) return getDefault();
            double v = Math.max(min, Math.min(max, n.doubleValue()));
            return raw instanceof Double d && d == v ? raw : v;
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
