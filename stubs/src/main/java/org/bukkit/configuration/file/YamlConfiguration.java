/*
 * Stand-in for Bukkit's YamlConfiguration, not Bukkit: a YAML file (read and written by snakeyaml)
 * whose values are found by dotted paths into nested sections, with defaults for missing values.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private Map<Object, Object> root = new LinkedHashMap<>();
    private YamlConfiguration defaults;
    private boolean copyDefaults;

    public class Options {
        /** With true, save also writes each default that has no value of its own. */
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream stream) {
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream in = stream) {
            Map<Object, Object> map = new Yaml().load(in);
            // An empty document leaves the empty map; YAML whose top is not a map throws here,
            // while Bukkit's file loading logs such errors and keeps an empty config.
            if (map != null) { config.root = map; }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public void setDefaults(YamlConfiguration defaults) { this.defaults = defaults; }

    public Options options() { return new Options(); }

    public void save(File file) throws IOException {
        if (copyDefaults && defaults != null) { merge(root, defaults.root); }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) { new Yaml(options).dump(root, out); }
    }

    /** Keys are matched as text, so path "prefix.1" finds the section key 1. */
    private static Object key(Map<Object, Object> section, String name) {
        for (Object key : section.keySet()) {
            if (String.valueOf(key).equals(name)) { return key; }
        }
        return name;
    }

    @SuppressWarnings("unchecked")
    private static Object find(Map<Object, Object> section, String path) {
        Object value = section;
        for (String name : path.split("\\.")) {
            if (!(value instanceof Map)) { return null; }
            Map<Object, Object> map = (Map<Object, Object>) value;
            value = map.get(key(map, name));
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<Object, Object> into, Map<Object, Object> from) {
        for (Map.Entry<Object, Object> entry : from.entrySet()) {
            Object key = key(into, String.valueOf(entry.getKey()));
            Object value = into.get(key);
            if (value == null) {
                into.put(key, entry.getValue());
            } else if (value instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<Object, Object>) value, (Map<Object, Object>) entry.getValue());
            }
        }
    }

    private Object get(String path) {
        Object value = find(root, path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /** True where this file itself holds a value; defaults do not count. */
    public boolean isSet(String path) { return find(root, path) != null; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    /** A new list each call, so the caller can add to it. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            // Every item becomes text here, even a nested map or null (as "null"); Bukkit keeps
            // only strings and primitive wrappers.
            for (Object item : (List<?>) value) { list.add(String.valueOf(item)); }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] names = path.split("\\.");
        Map<Object, Object> section = root;
        for (int i = 0; i < names.length - 1; i++) {
            Object key = key(section, names[i]);
            Object next = section.get(key);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<>();
                section.put(key, next);
            }
            section = (Map<Object, Object>) next;
        }
        // A null value stays as a key mapped to null, which save writes out; Bukkit's set removes
        // the key instead.
        section.put(key(section, names[names.length - 1]), value);
    }
}
