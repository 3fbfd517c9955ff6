/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {

    PluginDescriptionFile getDescription();

    File getDataFolder();
}
