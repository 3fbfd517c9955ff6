/* Stand-in for the Bukkit API, which no registry serves: only what the plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** Reads the file with SnakeYAML; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            return new YamlConfiguration(null);
        }
    }
}
