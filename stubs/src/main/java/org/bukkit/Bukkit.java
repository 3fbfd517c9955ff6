/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;

/** Also the stand-in server: its main loads ./plugins and plays join lines from standard input. */
public final class Bukkit {

    /**
     * Unlike real Bukkit, which delegates to a Server set by the server program, this stub keeps
     * its own plug-in manager and console.
     */
    private static final SimplePluginManager PLUGIN_MANAGER = new SimplePluginManager();
    private static final ConsoleCommandSender CONSOLE = message -> System.out.println(message);

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return PLUGIN_MANAGER;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return CONSOLE;
    }

    /**
     * Real Bukkit has no main method; here the stub itself acts as the server, enabling every
     * loaded plug-in before reading input.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File folder = new File("plugins");
        folder.mkdirs();
        List<Plugin> plugins = new ArrayList<>();
        for (File file : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            plugins.add(PLUGIN_MANAGER.loadPlugin(file));
        }
        for (Plugin plugin : plugins) {
            PLUGIN_MANAGER.enablePlugin(plugin);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            handle(line);
        }
    }

    /** Plays one input line: join NAME [PERM,PERM...]. */
    public static void handle(String line) {
        String[] words = line.trim().split(" +");
        if (!words[0].equals("join") || words.length < 2) {
            System.out.println("Lines: join NAME [PERM,PERM...] | stop");
            return;
        }
        List<String> permissions = words.length > 2 ? List.of(words[2].split(",")) : List.of();
        PLUGIN_MANAGER.callEvent(new PlayerJoinEvent(new Player() {
            @Override
            public String getName() {
                return words[1];
            }

            @Override
            public boolean hasPermission(String name) {
                return permissions.contains(name);
            }
        }));
        System.out.println(words[1] + " joined the game");
    }
}
