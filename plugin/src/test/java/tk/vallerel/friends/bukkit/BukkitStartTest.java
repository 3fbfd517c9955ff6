/*
 * Starts the Bukkit side of the plugin on a temporary folder and checks the files written under
 * Friends/, then the role prefixes and colors of joined players. Main.init gives the plugin its
 * description from the bundled plugin.yml and its folder before it is enabled.
 */
package tk.vallerel.friends.bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tk.vallerel.friends.bukkit.api.Role;

public class BukkitStartTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startWritesFilesAndJoinGivesTheFirstHeldRole() throws Exception {
        Main main = new Main();
        main.init(new PluginDescriptionFile(Main.class.getResourceAsStream("/plugin.yml")), folder.getRoot());
        Bukkit.getPluginManager().enablePlugin(main);
        Path roles = new File(folder.getRoot(), "Friends/roles.yml").toPath();
        // A fresh roles.yml has the same text as the bundled resource.
        assertEquals(new String(Main.class.getResourceAsStream("/roles.yml").readAllBytes()), Files.readString(roles));
        String language = Files.readString(roles.resolveSibling("language.yml"));
        assertTrue(language.contains("format-online: '{prefixed} &eestá online! /-/"));
        // On this side the online format has no {server} placeholder.
        assertFalse(language.contains("{server}"));

        Bukkit.handle("join Ana friends.role.vip,friends.role.admin");
        Bukkit.handle("join Bia");
        // Ana holds both vip and admin permissions and gets the Admin prefix and red color; Bia
        // holds none and gets §7, and Caio, who never joined, gets §f.
        assertEquals("§c[Admin] Ana", Role.getPrefixed("Ana"));
        assertEquals("§cAna", Role.getColored("Ana"));
        assertEquals("§7Bia", Role.getPrefixed("Bia"));
        assertEquals("§fCaio", Role.getPrefixed("Caio"));

        // setupRoles leaves an existing roles.yml with no roles as it is instead of refilling it
        // from the resource.
        Files.writeString(roles, "roles: {}\n");
        Role.setupRoles();
        assertEquals("roles: {}\n", Files.readString(roles));
    }
}
