/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);

    void enablePlugin(Plugin plugin);
}
