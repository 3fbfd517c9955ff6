/*
 * Sends the plugin's console messages to the Bukkit server console through the shared
 * ConsoleLogger interface.
 */
package tk.vallerel.friends.bukkit.compatibility;

import org.bukkit.Bukkit;

import tk.vallerel.friends.plugin.compatibility.ConsoleLogger;

public class BukkitConsoleLogger implements ConsoleLogger {

	@Override
	public void sendMessage(String message) {
		Bukkit.getConsoleSender().sendMessage(message);
	}

}
