/*
 * Runs the built plugin jar in a separate Java process whose main class is BungeeCord from the
 * stubs jar, feeds it player lines on standard input, and checks the printed output and the files
 * left in plugins/Friends. A second process on the same folder shows what lasts across a restart:
 * the edited language file and the friendship kept in database.db.
 */
package tk.vallerel.friends.bungee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** target/Friends.jar started by the proxy stand-in, as the README runs it, and started again. */
public class ProxyStartIT {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The child runs in the temporary folder, so its relative plugins/ folder is the one the test
     * prepared; stderr is merged so stack traces land in the returned output.
     */
    private String start(String... lines) throws Exception {
        Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("../stubs/target/hosts.jar").getAbsolutePath(), "net.md_5.bungee.BungeeCord")
                .directory(folder.getRoot()).redirectErrorStream(true).start();
        // Closing the stream after the trailing stop line lets the child's read loop end.
        try (OutputStream in = proxy.getOutputStream()) {
            in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to its end before waitFor; waiting first could block once the child fills
        // the pipe.
        String output = new String(proxy.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(proxy.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    private static void assertHas(String output, String... expected) {
        for (String text : expected) assertTrue("missing " + text + " in\n" + output, output.contains(text));
    }

    @Test
    public void startRolesJoinQuitNoticesAndRestart() throws Exception {
        Path data = folder.getRoot().toPath().resolve("plugins/Friends");
        Files.createDirectories(data.getParent());
        Files.copy(Path.of("../target/Friends.jar"), data.resolveSibling("Friends.jar"));
        String first = start("join Ana lobby friends.role.admin", "join Bia lobby", "chat Ana /amigo add Bia",
                "chat Bia /amigo aceitar Ana", "quit Bia", "join Bia lobby");
        // Counts occurrences: split with limit -1 keeps trailing empty parts, so output holding
        // the notice once gives two parts even when it ends with it.
        assertEquals(1, first.split("§afoi modificada ou criada", -1).length - 1);
        assertTrue(Files.exists(data.resolve("roles.yml")) && Files.exists(data.resolve("database.db")));
        assertHas(first, "[Bia] §aVocê aceitou o pedido de amizade de §cAna§a.", "[Ana] §7Bia §aaceitou o seu pedido",
                "[Ana] §7Bia §esaiu!", "[Ana] §7Bia §eentrou!");
        Path language = data.resolve("language.yml");
        assertHas(Files.readString(language), "está online no {server}!");

        // Only the join message is edited, to see that the next start keeps and uses it.
        Files.writeString(language, Files.readString(language).replace("join: '{prefixed} &eentrou!'", "join: '{prefixed} &bchegou!'"));
        String second = start("join Bia survival", "join Ana lobby", "quit Bia", "chat Ana /amigo amizades");
        // The file is already complete, so the second start logs no modification notice.
        assertFalse(second.contains("foi modificada"));
        // Bia now joins on survival; the friendship from the first process still holds, so her
        // quit and the offline listing reach Ana.
        assertHas(second, "[Bia] §7Ana §bchegou!", "[Ana] §7Bia §esaiu!", "[Ana] §7Bia §7está offline!");
    }
}
