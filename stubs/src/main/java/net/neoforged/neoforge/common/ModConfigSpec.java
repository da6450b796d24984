// Stand-in for the loader (NeoForge), written for this project: a config spec built by sections, holding
// its values in memory, and reading/writing them through the TOML file it is given on load.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final UnmodifiableConfig values;
    private final UnmodifiableConfig spec;
    private final List<ConfigValue<?>> entries;
    private CommentedFileConfig file;

    private ModConfigSpec(Config values, Config spec, List<ConfigValue<?>> entries) {
        this.values = values.unmodifiable();
        this.spec = spec.unmodifiable();
        this.entries = entries;
    }

    /** The values as a tree: sections are sub-configs, leaves are ConfigValues, in definition order. */
    public UnmodifiableConfig getValues() { return values; }

    /** The same tree with a ValueSpec at each leaf. */
    public UnmodifiableConfig getSpec() { return spec; }

    @Override
    public void acceptConfig(CommentedFileConfig file) {
        this.file = file;
        for (ConfigValue<?> cv : entries) cv.accept(file.get(cv.path));
        save();
    }

    /** Writes every value to the loaded file; does nothing before a file is loaded. */
    public void save() {
        if (file == null) return;
        for (ConfigValue<?> cv : entries) {
            file.set(cv.path, cv.value instanceof Enum<?> e ? e.name() : cv.value);
            if (!cv.spec.comment.isEmpty()) file.setComment(cv.path, cv.spec.comment);
        }
        file.save();
    }

    private static Config newTree() { return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport()); }

    public static class Builder {
        private final Config values = newTree();
        private final Config spec = newTree();
        private final List<ConfigValue<?>> entries = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";

        /** Opens a section; a dotted name opens nested sections. */
        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            // This stub drops any pending comment here, whereas NeoForge's builder attaches it to
            // the section being pushed.
            comment = "";
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** The comment of the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue), null, Boolean.class);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue), null, defaultValue.getClass());
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue), new Range<>(min, max), Integer.class);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue), new Range<>(min, max), Long.class);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue), new Range<>(min, max), Double.class);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue), null, defaultValue.getDeclaringClass());
        }

        private <C extends ConfigValue<?>> C add(String name, C value, Range<?> range, Class<?> clazz) {
            ConfigValue<?> cv = value;
            cv.path = new ArrayList<>(path);
            cv.path.addAll(Arrays.asList(name.split("\\.")));
            cv.spec = new ValueSpec(comment, range, clazz);
            comment = "";
            values.set(cv.path, cv);
            spec.set(cv.path, cv.spec);
            entries.add(cv);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec built = new ModConfigSpec(values, spec, entries);
            for (ConfigValue<?> cv : entries) cv.owner = built;
            return built;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        private List<String> path;
        private ValueSpec spec;
        private ModConfigSpec owner;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Before acceptConfig has run, this gives the default value in this stub, whereas
         * NeoForge's ConfigValue.get throws an IllegalStateException while the config is not
         * loaded.
         */
        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }
        public T getDefault() { return defaultValue; }

        /** Writes the spec's values to its file. */
        public void save() { owner.save(); }

        /** Takes a value read from the file; a missing, mistyped or out-of-range one gives the default. */
        @SuppressWarnings("unchecked")
        private void accept(Object raw) {
            Object v = raw;
            Class<?> clazz = spec.clazz;
            if (raw instanceof Number n && !(raw instanceof Double)) {
                if (clazz == Integer.class && n.longValue() == n.intValue()) v = n.intValue();
                else if (clazz == Long.class) v = n.longValue();
            }
            if (raw instanceof Number n && clazz == Double.class) v = n.doubleValue();
            if (raw instanceof String s && clazz.isEnum()) {
                for (Object c : clazz.getEnumConstants()) if (((Enum<?>) c).name().equals(s)) v = c;
            }
            boolean valid = clazz.isInstance(v) && (spec.range == null || spec.range.test(v));
            // This stub gives the default for a number outside its range, whereas NeoForge clamps
            // such a value to the nearest bound.
            value = valid ? (T) v : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Boolean defaultValue) { super(defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Integer defaultValue) { super(defaultValue); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Long defaultValue) { super(defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Double defaultValue) { super(defaultValue); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(defaultValue); }
    }

    public static class ValueSpec {
        private final String comment;
        private final Range<?> range;
        private final Class<?> clazz;

        private ValueSpec(String comment, Range<?> range, Class<?> clazz) {
            this.comment = comment;
            this.range = range;
            this.clazz = clazz;
        }

        public String getComment() { return comment; }
        /** Null for values defined without a range. */
        public Range<?> getRange() { return range; }
        public Class<?> getClazz() { return clazz; }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        /**
         * This stub does not check that min is at most max, unlike NeoForge, which throws an
         * IllegalArgumentException for an inverted range.
         */
        private Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() { return min; }
        public V getMax() { return max; }

        @SuppressWarnings("unchecked")
        private boolean test(Object value) {
            return min.getClass().isInstance(value) && min.compareTo((V) value) <= 0 && max.compareTo((V) value) >= 0;
        }
    }
}
