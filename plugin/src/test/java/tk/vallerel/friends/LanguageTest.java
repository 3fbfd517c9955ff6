/*
 * Checks that the language file is written in full on a first start, read back with YAML quoting,
 * escapes and color codes applied, and completed with missing keys on later starts while user
 * edits are kept. It also checks that OlymWriter output reads back unchanged through OlymConfig.
 * Each test first calls Core.setup with a consumer that gathers console lines, the temporary
 * folder and "2.0", which the written header shows as the configuration version.
 */
package tk.vallerel.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tk.vallerel.friends.plugin.utils.OlymConfig;
import tk.vallerel.friends.plugin.utils.OlymWriter;

public class LanguageTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects each console line; its size counts the notices across the restarts below.
     */
    private final List<String> console = new ArrayList<>();

    @Test
    public void languageFileIsWrittenReadAndCompleted() throws Exception {
        Core.setup(true, console::add, folder.getRoot(), "2.0");
        Language.setupSettings();
        Core.printDelayedLog();
        Path file = new File(folder.getRoot(), "language.yml").toPath();
        String written = Files.readString(file);
        assertTrue(written.startsWith("# OlymAmigos - Criado por Alfa e Beta\n# Versão da configuração: 2.0\nmessages:\n  friend:\n    # Irá aparecer para quem é amigo\n"));
        assertTrue(written.contains("\n    format-online: '{prefixed} &eestá online no {server}! /-/&c[-] : ttp>"));
        // Java's \\n is a backslash and an n, so the file must hold that two-character escape
        // inside single quotes, not a line break.
        assertTrue(written.contains("\n    envited-self: ' \\n &aVocê enviou uma solicitação de amizade para &f{colored}&a.\\n '\n"));
        assertEquals(List.of("§a[Friends] A config §6language.yml §afoi modificada ou criada."), console);

        // The new usage value uses '' (one quote in YAML single-quoted style) and a literal \n;
        // the quit line is deleted so the next start finds that key missing.
        String edited = written.replace("    usage: '&cUtilize /amigo add [jogador]'\n", "    usage: '&bUse: ''/amigo add''\\n&cnome'\n")
                .replace("    quit: '{prefixed} &esaiu!'\n", "");
        Files.writeString(file, edited);
        restart();
        // After the reload, '' comes back as one quote, \n as a line break and each & code as §.
        assertEquals("§bUse: '/amigo add'\n§cnome", Language.messages$add$usage);
        // The file is the first one with only the usage edit: the deleted quit key was written
        // back and the user's value kept.
        assertEquals(written.replace("    usage: '&cUtilize /amigo add [jogador]'\n", "    usage: '&bUse: ''/amigo add''\\n&cnome'\n"), Files.readString(file));
        assertEquals(2, console.size());

        restart();
        // With nothing missing, a further start adds no notice.
        assertEquals(2, console.size());
    }

    /** What a new start does: language.yml read again, then setupSettings. */
    private void restart() throws ReflectiveOperationException {
        // CONFIG is private, so it is read through reflection; get(null) works because the field
        // is static.
        Field config = Language.class.getDeclaredField("CONFIG");
        config.setAccessible(true);
        ((OlymConfig) config.get(null)).reload();
        Language.setupSettings();
        Core.printDelayedLog();
    }

    @Test
    public void writerValuesReadBackUnchanged() {
        Core.setup(true, console::add, folder.getRoot(), "2.0");
        OlymConfig config = OlymConfig.getConfig("test");
        // Holds a colon, both kinds of quote, a backslash with n and a #, so the round trip fails
        // unless the writer quotes and escapes them.
        String text = "a: 'b' \"c\" \\n d # e";
        OlymWriter writer = new OlymWriter(config.getFile(), "header");
        writer.set("one.two", new OlymWriter.YamlEntry(new Object[]{"comment", text}));
        writer.set("one.list", new OlymWriter.YamlEntry(new Object[]{"", List.of(text, "x")}));
        writer.write();
        config.reload();
        assertEquals(text, config.get("one.two"));
        assertEquals(List.of(text, "x"), config.get("one.list"));
        assertTrue(config.contains("one.two"));
    }
}
