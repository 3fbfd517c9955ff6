package tk.vallerel.friends;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tk.vallerel.friends.plugin.compatibility.ConsoleLogger;
import tk.vallerel.friends.plugin.utils.OlymLogger;

/**
 * What both hosts share: the mode, the console, the data folder and the version. The Main of the
 * host that loaded the plug-in sets it up before anything else runs.
 */
public class Core {

    /** True on the proxy. Language reads it once, when it initializes. */
    public static boolean BUNGEE;

    public static final OlymLogger LOGGER = new OlymLogger("Friends");

    private static final List<String> DELAYED_LOG = new ArrayList<>();
    private static ConsoleLogger console;
    private static File dataFolder;
    private static String version;

    public static void setup(boolean bungee, ConsoleLogger consoleLogger, File folder, String pluginVersion) {
        BUNGEE = bungee;
        console = consoleLogger;
        dataFolder = folder;
        version = pluginVersion;
    }

    public static ConsoleLogger getConsole() {
        return console;
    }

    public static File getDataFolder() {
        return dataFolder;
    }

    public static String getVersion() {
        return version;
    }

    /** Holds a console line until the plug-in has finished enabling. */
    public static void delayedLog(String message) {
        DELAYED_LOG.add(message);
    }

    public static void printDelayedLog() {
        for (String message : DELAYED_LOG) console.sendMessage("§a[Friends] " + message);
        DELAYED_LOG.clear();
    }
}
