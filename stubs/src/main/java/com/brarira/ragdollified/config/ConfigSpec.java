// Stand-in for the parent ragdoll mod's ConfigSpec (not shipped with the mod): TOML settings on night-config with comments, ranges, a written default file and reload on change.
package com.brarira.ragdollified.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlWriter;
import host.Hooks;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private Path file;
    private String lastText;

    private ConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = values;
        this.tableComments = tableComments;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Writes the file with its comments and defaults when missing, then reads it. */
    public void load(String modId, Path dir, String fileName, boolean client) {
        file = dir.resolve(fileName);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(dir);
                Files.writeString(file, defaults());
                Hooks.log("config written: " + file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        read();
    }

    /** Rereads the file when its text changed; true when a value changed. */
    public boolean reloadIfChanged() {
        if (!isLoaded() || Objects.equals(text(), lastText)) {
            return false;
        }
        List<Object> before = values.stream().map(v -> (Object) v.value).toList();
        read();
        boolean changed = !before.equals(values.stream().map(v -> (Object) v.value).toList());
        if (changed) {
            Hooks.log("config reloaded: " + file.getFileName());
        }
        return changed;
    }

    private String text() {
        try {
            return Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read() {
        lastText = text();
        CommentedConfig config;
        try {
            config = TomlFormat.instance().createParser().parse(lastText == null ? "" : lastText);
        } catch (RuntimeException e) {
            Hooks.log("config " + file.getFileName() + " unreadable, values kept: " + e.getMessage());
            return;
        }
        for (ConfigValue<?> value : values) {
            value.accept(config.get(value.path));
        }
    }

    private String defaults() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.defaultValue);
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        tableComments.forEach(config::setComment);
        StringWriter out = new StringWriter();
        new TomlWriter().write(config, out);
        return out.toString();
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** A raw value of the wrong type falls back to the default; numbers are held to the range. */
        abstract T correct(Object raw);

        void accept(Object raw) {
            value = raw == null ? defaultValue : correct(raw);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean correct(Object raw) {
            return raw instanceof Boolean b ? b : defaultValue;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            return raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private final List<String> table = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String name) {
            table.add(name);
            if (comment != null) tableComments.put(List.copyOf(table), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            table.remove(table.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, takeComment() + "\n Range: " + min + " ~ " + max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max, takeComment() + "\n Range: " + min + " ~ " + max));
        }

        public ConfigSpec build() {
            return new ConfigSpec(List.copyOf(values), tableComments);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(table);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }
    }
}
