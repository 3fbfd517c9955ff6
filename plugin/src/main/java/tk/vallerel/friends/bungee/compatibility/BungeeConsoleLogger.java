/*
 * Sends plug-in console text to the proxy console, turning § color codes into chat components so
 * the colors show.
 */
package tk.vallerel.friends.bungee.compatibility;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

import tk.vallerel.friends.plugin.compatibility.ConsoleLogger;

/**
 * Routes plugin console output to the proxy's console.
 */
public class BungeeConsoleLogger implements ConsoleLogger {

	@Override
	public void sendMessage(String message) {
		ProxyServer.getInstance().getConsole().sendMessage(TextComponent.fromLegacyText(message));
	}

}
