// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults and validation, loaded from / saved to a small TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Reads and writes its own flat TOML file rather than going through NightConfig and FML's config
 * tracker. Its Builder offers only comment, push, pop and the boolean, int, double, enum and list
 * definitions, with no translation keys, restart flags or further NeoForge define methods.
 * defineList ignores its newElementSupplier, which NeoForge uses when a list element is added in
 * the config screen.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    @Override
    public void load(Path file) {
        this.file = file;
        Map<List<String>, Object> raw = Map.of();
        boolean dirty = !Files.exists(file);
        if (!dirty) {
            try {
                raw = Toml.read(Files.readString(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) {
            Object value = raw.containsKey(v.path) ? v.convert.apply(raw.get(v.path)) : null;
            if (value == null) {
                value = v.defaultSupplier.get();
                dirty = true;
            }
            v.cached = value;
        }
        loaded = true;
        if (dirty) save();
    }

    public void save() {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, Toml.write(values, sectionComments));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            return push(List.of(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(List.of(name.split("\\.")));
            return List.copyOf(p);
        }

        private String takeComment(String extra) {
            String c = comment;
            comment = null;
            if (extra == null) return c;
            return c == null ? extra : c + "\n" + extra;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), takeComment(null), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), takeComment("Range: " + min + " ~ " + max), () -> defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                            && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), takeComment("Range: " + min + " ~ " + max), () -> defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> cls = defaultValue.getDeclaringClass();
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            for (V v : cls.getEnumConstants()) allowed.append(v.ordinal() == 0 ? "" : ", ").append(v.name());
            return add(new EnumValue<>(path(path), takeComment(allowed.toString()), () -> defaultValue, raw -> {
                if (raw instanceof String s)
                    for (V v : cls.getEnumConstants()) if (v.name().equalsIgnoreCase(s)) return v;
                return null;
            }));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, 1);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, 1);
        }

        // A list value: every element must pass the validator and the list must hold at least minSize elements.
        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator, int minSize) {
            return add(new ConfigValue<>(path(path), takeComment(null), defaultSupplier, raw -> {
                if (!(raw instanceof List<?> list) || list.size() < minSize) return null;
                for (Object o : list) if (!elementValidator.test(o)) return null;
                return (List<? extends T>) List.copyOf(list);
            }));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        final Supplier<T> defaultSupplier;
        final Function<Object, T> convert; // file value -> T, or null when invalid
        ModConfigSpec spec;
        Object cached;

        ConfigValue(List<String> path, String comment, Supplier<T> defaultSupplier, Function<Object, T> convert) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.convert = convert;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return (T) cached;
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            cached = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, String comment, Supplier<Boolean> defaultSupplier) {
            super(path, comment, defaultSupplier, raw -> raw instanceof Boolean b ? b : null);
        }

        @Override
        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, String comment, Supplier<Integer> defaultSupplier, Function<Object, Integer> convert) {
            super(path, comment, defaultSupplier, convert);
        }

        @Override
        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, String comment, Supplier<Double> defaultSupplier, Function<Object, Double> convert) {
            super(path, comment, defaultSupplier, convert);
        }

        @Override
        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, String comment, Supplier<T> defaultSupplier, Function<Object, T> convert) {
            super(path, comment, defaultSupplier, convert);
        }
    }

    // The flat TOML this class writes: [section.path] headers, key = value, strings, numbers, booleans, [lists].
    static final class Toml {
        private final String s;
        private int pos;

        private Toml(String s) {
            this.s = s;
        }

        static Map<List<String>, Object> read(String text) {
            Toml t = new Toml(text);
            Map<List<String>, Object> out = new LinkedHashMap<>();
            List<String> section = List.of();
            while (true) {
                t.skipBlank();
                if (t.pos >= t.s.length()) return out;
                if (t.s.charAt(t.pos) == '[') {
                    t.pos++;
                    section = t.dottedKey(']');
                    t.pos++;
                } else {
                    List<String> key = new ArrayList<>(section);
                    key.addAll(t.dottedKey('='));
                    t.pos++;
                    t.skipSpaces();
                    out.put(List.copyOf(key), t.value());
                }
            }
        }

        private void skipSpaces() {
            while (pos < s.length() && (s.charAt(pos) == ' ' || s.charAt(pos) == '\t')) pos++;
        }

        private void skipBlank() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '#') {
                    while (pos < s.length() && s.charAt(pos) != '\n') pos++;
                } else if (Character.isWhitespace(c)) {
                    pos++;
                } else {
                    return;
                }
            }
        }

        private List<String> dottedKey(char end) {
            List<String> parts = new ArrayList<>();
            while (true) {
                skipSpaces();
                char c = s.charAt(pos);
                if (c == '"' || c == '\'') {
                    parts.add(string());
                } else {
                    int start = pos;
                    while (pos < s.length() && s.charAt(pos) != '.' && s.charAt(pos) != end && !Character.isWhitespace(s.charAt(pos))) pos++;
                    parts.add(s.substring(start, pos));
                }
                skipSpaces();
                if (pos >= s.length()) throw new IllegalArgumentException("Bad config line near end of file");
                if (s.charAt(pos) == end) return parts;
                if (s.charAt(pos) != '.') throw new IllegalArgumentException("Bad config key at " + pos);
                pos++;
            }
        }

        private Object value() {
            char c = s.charAt(pos);
            if (c == '"' || c == '\'') return string();
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    skipBlank();
                    if (s.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                    list.add(value());
                    skipBlank();
                    if (s.charAt(pos) == ',') pos++;
                }
            }
            int start = pos;
            while (pos < s.length() && ",]#\n\r".indexOf(s.charAt(pos)) < 0) pos++;
            String token = s.substring(start, pos).trim().replace("_", "");
            if (token.equals("true") || token.equals("false")) return Boolean.parseBoolean(token);
            if (token.matches("[+-]?(inf|nan)")) return token.contains("nan") ? Double.NaN : token.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            if (token.matches("[+-]?\\d+")) return Long.parseLong(token);
            try {
                return Double.parseDouble(token);
            } catch (NumberFormatException e) {
                return token; // not a TOML value: the owning ConfigValue rejects it and the default is used
            }
        }

        private String string() {
            char quote = s.charAt(pos++);
            StringBuilder b = new StringBuilder();
            while (s.charAt(pos) != quote) {
                char c = s.charAt(pos++);
                if (c == '\\' && quote == '"') {
                    char e = s.charAt(pos++);
                    switch (e) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'r' -> b.append('\r');
                        case 'u' -> {
                            b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                        }
                        default -> b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            pos++;
            return b.toString();
        }

        static String write(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
            Map<List<String>, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
            bySection.put(List.of(), new ArrayList<>());
            for (ConfigValue<?> v : values)
                bySection.computeIfAbsent(v.path.subList(0, v.path.size() - 1), k -> new ArrayList<>()).add(v);
            StringBuilder out = new StringBuilder();
            bySection.forEach((section, list) -> {
                if (list.isEmpty()) return;
                String indent = "\t".repeat(section.size());
                if (!section.isEmpty()) {
                    comment(out, "\t".repeat(section.size() - 1), sectionComments.get(section));
                    out.append("\t".repeat(section.size() - 1)).append('[').append(keyPath(section)).append("]\n");
                }
                for (ConfigValue<?> v : list) {
                    comment(out, indent, v.comment);
                    out.append(indent).append(key(v.path.get(v.path.size() - 1))).append(" = ").append(literal(v.cached)).append('\n');
                }
                out.append('\n');
            });
            return out.toString();
        }

        private static void comment(StringBuilder out, String indent, String comment) {
            if (comment == null) return;
            for (String line : comment.split("\n")) out.append(indent).append('#').append(line).append('\n');
        }

        private static String keyPath(List<String> path) {
            List<String> parts = new ArrayList<>();
            for (String p : path) parts.add(key(p));
            return String.join(".", parts);
        }

        private static String key(String k) {
            return k.matches("[A-Za-z0-9_-]+") ? k : quote(k);
        }

        private static String literal(Object value) {
            if (value instanceof String str) return quote(str);
            if (value instanceof Enum<?> e) return quote(e.name());
            if (value instanceof List<?> list) {
                List<String> parts = new ArrayList<>();
                for (Object o : list) parts.add(literal(o));
                return "[" + String.join(", ", parts) + "]";
            }
            if (value instanceof Double d) {
                if (d.isNaN()) return "nan";
                if (d.isInfinite()) return d > 0 ? "inf" : "-inf";
            }
            return String.valueOf(value);
        }

        private static String quote(String str) {
            return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\"";
        }
    }
}
