package tk.vallerel.friends.bukkit.api;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

import tk.vallerel.friends.bukkit.Main;
import tk.vallerel.friends.plugin.utils.StringUtils;

/**
 * A player's role, shown as a prefix before the name.
 */
public class Role implements Listener {

    private static FileConfiguration config;
    private static File file;

    private static final HashMap<String, String> CACHE_COLORED = new HashMap<>();
    private static final HashMap<String, String> CACHE_PREFIXED = new HashMap<>();

    public static void setupRoles() {
        setupListener();

        file = new File(Main.getInstance().getDataFolder(), "roles.yml");
        // An existing roles.yml is never overwritten, so server edits are kept.
        if (!file.exists()) Main.getInstance().saveResource("roles.yml", false);
    }

    public static String getColored(String player) {
        // Players with no cached entry, such as names that never joined, get a plain white name.
        if (!CACHE_COLORED.containsKey(player)) return "§f" + player;

        return CACHE_COLORED.get(player);
    }

    public static String getColored(Player player) {
        if (!CACHE_COLORED.containsKey(player.getName())) return "§f" + player.getName();

        return CACHE_COLORED.get(player.getName());
    }

    public static String getPrefixed(String player) {
        if (!CACHE_PREFIXED.containsKey(player)) return "§f" + player;

        return CACHE_PREFIXED.get(player);
    }

    public static String getPrefixed(Player player) {
        if (!CACHE_PREFIXED.containsKey(player.getName())) return "§f" + player.getName();

        return CACHE_PREFIXED.get(player.getName());
    }

    private static FileConfiguration getConfig() {
        // The file is read only once, on first use. Later edits to roles.yml are not picked up
        // until the class reloads.
        if (config == null) {
            file = new File(Main.getInstance().getDataFolder(), "roles.yml");
            config = YamlConfiguration.loadConfiguration(file);
        }

        return config;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent evt) {
        setupCache(evt.getPlayer());
    }

    private static void setupCache(Player player) {
        // Roles are checked in the order they appear under "roles". The first role whose
        // permission the player holds wins and stops the loop, so more specific roles must be
        // listed before broader ones. Entries from an earlier join are dropped first.
        CACHE_COLORED.remove(player.getName());
        CACHE_PREFIXED.remove(player.getName());
        for (String group : getConfig().getConfigurationSection("roles").getKeys(false)) {
            String prefix = getConfig().getString("roles." + group + ".prefix").replace("&", "§");
            String permission = getConfig().getString("roles." + group + ".permission");

            if (!permission.equals("")) {
                if (player.hasPermission(permission)) {
                    // The bare name takes the last color code of the prefix, so it matches how the
                    // name looks after the prefix.
                    CACHE_COLORED.put(player.getName(), StringUtils.getLastColor(prefix) + player.getName());
                    CACHE_PREFIXED.put(player.getName(), prefix + player.getName());
                    return;
                }
            } else {
                // A role with no permission requirement; a later matching role overwrites it.
                CACHE_COLORED.put(player.getName(), StringUtils.getLastColor(prefix) + player.getName());
                CACHE_PREFIXED.put(player.getName(), prefix + player.getName());
            }
        }
    }

    private static void setupListener() {
        try {
            // Registers the listener by calling registerEvents on the PluginManager implementation through reflection.
            PluginManager pm = Bukkit.getPluginManager();
            Method m = pm.getClass().getDeclaredMethod("registerEvents", Listener.class, Plugin.class);

            m.invoke(pm, new Role(), Main.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
