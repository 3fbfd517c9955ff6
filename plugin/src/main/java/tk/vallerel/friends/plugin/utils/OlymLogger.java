package tk.vallerel.friends.plugin.utils;

import java.util.logging.Level;

import tk.vallerel.friends.Core;

/**
 * Writes to the host's console, each line tagged with the logger's module.
 */
public class OlymLogger {

    private final String name;

    public OlymLogger(String name) {
        this.name = name;
    }

    public OlymLogger getModule(String module) {
        return new OlymLogger(name + "/" + module);
    }

    public void log(Level level, String message, Throwable thrown) {
        Core.getConsole().sendMessage("[" + name + "] " + level.getName() + ": " + message + (thrown == null ? "" : thrown));
    }
}
