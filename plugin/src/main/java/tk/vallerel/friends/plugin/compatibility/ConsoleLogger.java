package tk.vallerel.friends.plugin.compatibility;

/**
 * The console of the host that loaded the plug-in.
 */
public interface ConsoleLogger {

	void sendMessage(String message);

}
