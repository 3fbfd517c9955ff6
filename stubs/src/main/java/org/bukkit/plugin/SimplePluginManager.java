/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {

    private final List<Listener> listeners = new ArrayList<>();

    /** Loads the jar's main class named in its plugin.yml; its data folder is beside the jar. */
    public Plugin loadPlugin(File file) throws Exception {
        try (JarFile jar = new JarFile(file)) {
            PluginDescriptionFile description = new PluginDescriptionFile(jar.getInputStream(jar.getEntry("plugin.yml")));
            ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(description, file.getParentFile());
            return plugin;
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        System.out.println("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        ((JavaPlugin) plugin).onEnable();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each registered @EventHandler method whose parameter is of the event's type. */
    @Override
    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }
    }
}
