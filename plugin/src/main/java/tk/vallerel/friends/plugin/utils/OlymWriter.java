/*
 * Builds a YAML file in memory and writes it in one pass. set splits a dotted key into nested
 * LinkedHashMaps, so sections and entries come out in the order they were first set. write
 * prefixes each header line with "# ", walks the maps recursively with two spaces of indent per
 * level, and replaces the file's contents.
 */
package tk.vallerel.friends.plugin.utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import tk.vallerel.friends.Core;

/**
 * Writes a YAML file: the header as comments, then the entries nested by their dotted keys in the
 * order they were set, each under its comment. Strings are single-quoted, so OlymConfig reads back
 * exactly the same text.
 */
public class OlymWriter {

    /** Marks a field as a config entry; the annotation is written as its comment. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface YamlEntryInfo {
        String annotation() default "";
    }

    /** An entry's {comment, value}. */
    public static class YamlEntry {

        /**
         * A comment equal to the empty string writes no comment line; a List value becomes a dash
         * sequence.
         */
        private final Object[] data;

        public YamlEntry(Object[] data) {
            this.data = data;
        }
    }

    private final File file;
    private final String header;
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public OlymWriter(File file, String header) {
        this.file = file;
        this.header = header;
    }

    @SuppressWarnings("unchecked")
    public void set(String key, YamlEntry entry) {
        Map<String, Object> section = entries;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            // Reuses an existing section or creates one. If a part already names an entry rather
            // than a section, the cast throws ClassCastException.
            section = (Map<String, Object>) section.computeIfAbsent(parts[i], part -> new LinkedHashMap<String, Object>());
        }
        // Setting a key again replaces its entry but keeps its first position, since LinkedHashMap
        // keeps insertion order on re-put.
        section.put(parts[parts.length - 1], entry);
    }

    public void write() {
        StringBuilder text = new StringBuilder();
        for (String line : header.split("\n")) text.append("# ").append(line).append('\n');
        write(text, entries, "");
        try {
            // Creates the data folder if it is missing; the write then creates or truncates the
            // file.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Core.LOGGER.log(Level.SEVERE, "Could not write " + file.getName() + ": ", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder text, Map<String, Object> section, String indent) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            // Any other value is a section map built by set. It is written as a key line, and its
            // contents are written two spaces deeper.
            if (!(entry.getValue() instanceof YamlEntry)) {
                text.append(indent).append(entry.getKey()).append(":\n");
                write(text, (Map<String, Object>) entry.getValue(), indent + "  ");
                continue;
            }
            Object[] data = ((YamlEntry) entry.getValue()).data;
            if (!"".equals(data[0])) text.append(indent).append("# ").append(data[0]).append('\n');
            text.append(indent).append(entry.getKey()).append(':');
            if (data[1] instanceof List) {
                // Written inline, so an empty list reads back as a list rather than null.
                if (((List<?>) data[1]).isEmpty()) text.append(" []");
                for (Object value : (List<?>) data[1]) text.append('\n').append(indent).append("- ").append(scalar(value));
            } else {
                text.append(' ').append(scalar(data[1]));
            }
            text.append('\n');
        }
    }

    private static String scalar(Object value) {
        // Inner quotes are doubled, so it's becomes 'it''s'. Numbers and booleans go through
        // String.valueOf unquoted.
        return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    }
}
