/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.event;

public abstract class Event {
}
