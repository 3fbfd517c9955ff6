/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<?, ?> values;

    protected ConfigurationSection(Map<?, ?> values) {
        this.values = values == null ? new LinkedHashMap<>() : values;
    }

    /** The keys of this section in file order; deep listing is not in the stand-in. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }
}
