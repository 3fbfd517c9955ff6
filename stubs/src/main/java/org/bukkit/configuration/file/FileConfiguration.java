/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }
}
