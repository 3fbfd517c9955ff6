package tk.vallerel.friends.bungee.cmd;

import net.md_5.bungee.api.plugin.Command;

/**
 * Base of the plug-in's proxy commands.
 */
public abstract class Commands extends Command {

	public Commands(String name) {
		super(name);
	}

}
