/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;

    /** Done by the loader before the plug-in is enabled: the data folder is pluginsFolder/NAME. */
    public final void init(PluginDescriptionFile description, File pluginsFolder) {
        this.description = description;
        this.dataFolder = new File(pluginsFolder, description.getName());
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    /** Copies the resource out of the plug-in's jar into the data folder. */
    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }
}
