/*
 * Enables the plug-in on the proxy. Core is set up in proxy mode first, then the language settings
 * load, roles.yml is copied from the jar when absent and parsed into groups, and the SQLite
 * database opens. The command and the join and quit listener are registered last, and then the
 * held console lines are printed.
 */
package tk.vallerel.friends.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import tk.vallerel.friends.Core;
import tk.vallerel.friends.Language;
import tk.vallerel.friends.bungee.cmd.FriendsCommand;
import tk.vallerel.friends.bungee.compatibility.BungeeConsoleLogger;
import tk.vallerel.friends.plugin.database.Database;

/**
 * Start on the proxy: language.yml, roles.yml, the database, /amigo and the join and quit listener.
 */
public class Main extends Plugin {

    private static Main instance;

    private Configuration groups;

    public static Main getInstance() {
        return instance;
    }

    /** roles.yml, which bungee Role reads when a player joins. */
    public Configuration getGroups() {
        return groups;
    }

    @Override
    public void onEnable() {
        instance = this;
        Core.setup(true, new BungeeConsoleLogger(), getDataFolder(), getDescription().getVersion());
        Language.setupSettings();
        File file = new File(getDataFolder(), "roles.yml");
        try {
            if (!file.exists()) {
                // Runs only when roles.yml is missing, so an edited file on disk is kept;
                // Files.copy would throw if the target already existed.
                try (InputStream in = getResourceAsStream("roles.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            groups = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            Core.LOGGER.log(Level.SEVERE, "Could not load roles.yml: ", e);
        }
        // Opened before the listener is registered, since every join and quit loads a profile
        // through Database.getInstance.
        Database.open(new File(getDataFolder(), "database.db"));
        getProxy().getPluginManager().registerCommand(this, new FriendsCommand());
        getProxy().getPluginManager().registerListener(this, new FriendsListener());
        Core.printDelayedLog();
    }
}
