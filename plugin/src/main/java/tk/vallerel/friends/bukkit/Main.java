/*
 * Enables the plug-in on a Bukkit server. It fills Core in server mode, then loads the language
 * settings and roles.yml, and only then prints the console lines that were held back.
 */
package tk.vallerel.friends.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

import tk.vallerel.friends.Core;
import tk.vallerel.friends.Language;
import tk.vallerel.friends.bukkit.api.Role;
import tk.vallerel.friends.bukkit.compatibility.BukkitConsoleLogger;

/**
 * Start on a Bukkit server: language.yml and the role prefixes of roles.yml.
 */
public class Main extends JavaPlugin {

    private static Main instance;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first because Role.setupRoles reaches the plug-in, and its data folder, through
        // getInstance.
        instance = this;
        Core.setup(false, new BukkitConsoleLogger(), getDataFolder(), getDescription().getVersion());
        Language.setupSettings();
        Role.setupRoles();
        Core.printDelayedLog();
    }
}
