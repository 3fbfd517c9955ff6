package tk.vallerel.friends.plugin.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.yaml.snakeyaml.Yaml;

import tk.vallerel.friends.Core;

/**
 * A YAML file in the data folder, read when created and on reload; keys are dotted paths.
 */
public class OlymConfig {

    private final File file;
    private Map<?, ?> root;

    private OlymConfig(File file) {
        this.file = file;
        reload();
    }

    public static OlymConfig getConfig(String name) {
        return new OlymConfig(new File(Core.getDataFolder(), name + ".yml"));
    }

    public File getFile() {
        return file;
    }

    /** Reads the file again; a missing file reads as empty. */
    public void reload() {
        root = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                root = new Yaml().load(reader);
            } catch (IOException e) {
                Core.LOGGER.log(Level.WARNING, "Could not read " + file.getName() + ": ", e);
            }
        }
    }

    public boolean contains(String key) {
        Map<?, ?> section = section(key);
        return section != null && section.containsKey(key.substring(key.lastIndexOf('.') + 1));
    }

    public Object get(String key) {
        Map<?, ?> section = section(key);
        return section == null ? null : section.get(key.substring(key.lastIndexOf('.') + 1));
    }

    /** The section that holds the last part of the key, or null. */
    private Map<?, ?> section(String key) {
        Object node = root;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(parts[i]) : null;
        }
        return node instanceof Map ? (Map<?, ?>) node : null;
    }
}
