package tk.vallerel.friends.bungee.api;

import java.util.HashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import tk.vallerel.friends.bungee.Main;
import tk.vallerel.friends.plugin.utils.StringUtils;

/**
 * Per-player display names, cached by player name. When a name has no entry, the lookups fall back
 * to the plain name in white (§f).
 */
public class Role {

    private static final HashMap<String, String> CACHE_COLORED = new HashMap<>();

    private static final HashMap<String, String> CACHE_PREFIXED = new HashMap<>();

    public static String getColored(String player) {
        if (!CACHE_COLORED.containsKey(player)) {
            return "§f" + player;
        }
        return CACHE_COLORED.get(player);
    }

    public static String getColored(final ProxiedPlayer player) {
        if (!CACHE_COLORED.containsKey(player.getName())) {
            return "§f" + player.getName();
        }
        return CACHE_COLORED.get(player.getName());
    }

    public static String getPrefixed(String player) {
        if (!CACHE_PREFIXED.containsKey(player)) {
            return "§f" + player;
        }
        return CACHE_PREFIXED.get(player);
    }

    public static String getPrefixed(ProxiedPlayer player) {
        if (!CACHE_PREFIXED.containsKey(player.getName())) {
            return "§f" + player.getName();
        }
        return CACHE_PREFIXED.get(player.getName());
    }

    public static void setupCache(ProxiedPlayer player) {
        // Groups are walked in the config's key order, and '&' in prefixes becomes '§'. The first
        // group whose permission the player holds wins and ends the scan. A group with an empty
        // permission applies to everyone, but later groups can still overwrite it. Entries from an
        // earlier setup are dropped first, so a player who holds no group gets the plain name.
        CACHE_COLORED.remove(player.getName());
        CACHE_PREFIXED.remove(player.getName());
        for (String group : Main.getInstance().getGroups().getSection("roles").getKeys()) {
            String prefix = Main.getInstance().getGroups().getString("roles." + group + ".prefix").replace("&", "§");
            String permission = Main.getInstance().getGroups().getString("roles." + group + ".permission");
            if (!permission.equals("")) {
                if (player.hasPermission(permission)) {
                    CACHE_COLORED.put(player.getName(), StringUtils.getLastColor(prefix) + player.getName());
                    CACHE_PREFIXED.put(player.getName(), prefix + player.getName());
                    return;
                }
                continue;
            }
            CACHE_COLORED.put(player.getName(), StringUtils.getLastColor(prefix) + player.getName());
            CACHE_PREFIXED.put(player.getName(), prefix + player.getName());
        }
    }
}
