// Stand-in for Bukkit's API: a tree of values read and written by dotted paths such as "a.b.c".
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    // Only this level's keys: the plugin never asks for deep ones.
    public Set<String> getKeys(boolean deep) {
        // Bukkit returns the keys of every depth as dotted paths; this stub throws instead.
        if (deep) throw new UnsupportedOperationException("deep keys");
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : map.keySet()) keys.add(key.toString());
        return keys;
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        // A nested section comes back as a raw Map, where Bukkit gives a ConfigurationSection.
        return value;
    }

    // Creates the sections on the way; a null value removes the entry.
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        String last = keys[keys.length - 1];
        if (value == null) section.remove(last);
        else section.put(last, value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /**
     * Bukkit tries the default configuration's value before 0; this stub has no defaults.
     */
    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path) { return getLong(path, 0); }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }
}
