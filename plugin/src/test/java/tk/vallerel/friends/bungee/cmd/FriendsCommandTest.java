/*
 * Runs the /amigo command in the test JVM: a BungeeCord object takes the place of a running proxy,
 * the command is registered on it directly, and each test plays join, quit and chat lines and
 * checks the printed lines players are sent. Every player message is printed as "[Name] " and its
 * legacy text, with clickable parts followed by "<hover: ... | run: ...>", so assertions match
 * those strings. The language settings, database file and proxy's player map are shared by the
 * whole class, which is why no name is reused. The last two tests call SendUtils and Profile
 * directly.
 */
package tk.vallerel.friends.bungee.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import tk.vallerel.friends.Core;
import tk.vallerel.friends.Language;
import tk.vallerel.friends.bungee.compatibility.BungeeConsoleLogger;
import tk.vallerel.friends.bungee.utils.SendUtils;
import tk.vallerel.friends.plugin.database.Database;
import tk.vallerel.friends.plugin.profile.Profile;

/** /amigo on the proxy stand-in, typed by joined players; each test has players of its own. */
public class FriendsCommandTest {

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();
    /**
     * Captures everything printed on System.out, where PROXY writes players' messages and its log.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Built without main, so no plugins are loaded from a folder; only the command registered in
     * start runs.
     */
    private static final BungeeCord PROXY = new BungeeCord();

    @BeforeClass
    public static void start() {
        // Redirected with autoflush and UTF-8 so § and accented letters come back intact when OUT
        // is decoded.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // Set before Core.setup so plugin code that asks ProxyServer.getInstance() finds PROXY.
        ProxyServer.setInstance(PROXY);
        Core.setup(true, new BungeeConsoleLogger(), FOLDER.getRoot(), "test");
        Language.setupSettings();
        Database.open(new File(FOLDER.getRoot(), "database.db"));
        PROXY.getPluginManager().registerCommand(null, new FriendsCommand());
    }

    /** Plays the lines (chat lines take the player's name and command) and returns what was printed. */
    private static String run(String... lines) {
        // Cleared first so the result holds only the output of these lines.
        OUT.reset();
        // Any other line becomes chat: "Ada /amigo add bob" is handled as chat Ada /amigo add bob,
        // which the proxy dispatches as the command amigo add bob from Ada.
        for (String line : lines) PROXY.handle(line.startsWith("join ") || line.startsWith("quit ") ? line : "chat " + line);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Players on lobby, each with a profile: without the listener, /amigo is what creates it. */
    private static void join(String... names) {
        // The help that this /amigo prints is dropped by the next run's reset.
        for (String name : names) run("join " + name + " lobby", name + " /amigo");
    }

    private static void assertHas(String output, String... expected) {
        for (String text : expected) assertTrue("missing " + text + " in\n" + output, output.contains(text));
    }

    @Test
    public void helpForNoActionAjudaAndUnknownAction() {
        join("Hana");
        for (String command : new String[]{"/amigo", "/amigo ajuda", "/amigo voar"}) {
            assertHas(run("Hana " + command), "[Hana] ", "Ajuda - Amigo", "§3/amigo bloqueados [página]");
        }
    }

    @Test
    public void addSendsClickableInviteAndMutualAddMakesFriends() {
        join("Ada", "Bob");
        // The target is typed as "bob": the player is still found, and the sender's message
        // repeats the name as typed.
        assertHas(run("Ada /amigo add bob"), "[Ada] §f \n §aVocê enviou uma solicitação de amizade para §fbob§a.",
                "[Bob] §f \n§fAda §aquer se tornar seu amigo!",
                "§a§lACEITAR <hover: §7Clique aqui para aceitar a solicitação de Ada. | run: /amigo aceitar Ada>",
                "§c§lRECUSAR <hover: §7Clique aqui para recusar a solicitação de Ada. | run: /amigo recusar Ada>");
        // Bob adding Ada, who already invited him, accepts her request instead of sending a new
        // one.
        assertHas(run("Bob /amigo add Ada"), "[Bob] §aVocê aceitou o pedido de amizade de §fAda", "[Ada] §fBob §aaceitou o seu pedido");
        assertTrue(Profile.loadIfExists("ada").getFriends().isFriend("Bob"));
        // Accepting also removes the request, and lowercase "ada" still finds the profile.
        assertFalse(Profile.loadIfExists("ada").getRequests().isRequested("Bob"));
    }

    @Test
    public void aceitarMakesFriends() {
        join("Cid", "Dan");
        run("Cid /amigo add Dan");
        assertHas(run("Dan /amigo aceitar cid"), "[Dan] §aVocê aceitou o pedido de amizade de §fCid", "[Cid] §fDan §aaceitou");
        assertTrue(Profile.loadIfExists("Dan").getFriends().isFriend("Cid"));
    }

    @Test
    public void recusarDropsTheRequest() {
        join("Eva", "Fil");
        run("Eva /amigo add Fil");
        assertHas(run("Fil /amigo recusar Eva"), "[Fil] §f \n §aVocê recusou o pedido de amizade de §fEva", "[Eva] §f \n §fFil §arecusou");
        // The request is kept on the sender's profile, so Eva's list is the one that empties.
        assertTrue(Profile.loadIfExists("Eva").getRequests().listRequests().isEmpty());
    }

    @Test
    public void cancelarDropsTheRequestAndTellsTheTarget() {
        join("Gus", "Hal");
        run("Gus /amigo add Hal");
        assertHas(run("Gus /amigo cancelar Hal"), "[Gus] §f \n §aVocê cancelou sua solicitação de amizade para §fHal",
                "[Hal] §f \n §fGus §acancelou a solicitação de amizade destinada a você.");
        assertFalse(Profile.loadIfExists("Gus").getRequests().isRequested("Hal"));
    }

    @Test
    public void pedidosListsReceivedThenSentRequests() {
        join("Ivo", "Jan", "Kai");
        run("Jan /amigo add Ivo", "Ivo /amigo add Kai");
        String output = run("Ivo /amigo pedidos");
        // Ivo has a request received from Jan, offered to accept, and one sent to Kai, offered to
        // cancel.
        assertHas(output, "Solicitações - 1/1", "run: /amigo aceitar Jan>", "run: /amigo cancelar Kai>");
        assertTrue(output.indexOf("aceitar Jan") < output.indexOf("cancelar Kai"));
    }

    @Test
    public void excluirEndsTheFriendshipOnBothSides() {
        join("Lia", "Max");
        run("Lia /amigo add Max", "Max /amigo aceitar Lia");
        assertHas(run("Lia /amigo excluir Max"), "[Lia] §f \n §aVocê encerrou sua amizade com §fMax", "[Max] §f \n §fLia §aencerrou a amizade com você.");
        assertFalse(Profile.loadIfExists("Max").getFriends().isFriend("Lia"));
    }

    @Test
    public void amizadesShowsOnlineFriendsWithServerAndOfflineFriends() {
        join("Ned", "Pia");
        // Oto joins on survival instead of through join(), which always uses lobby; Pia quits so
        // she shows as offline.
        run("join Oto survival", "Oto /amigo", "Ned /amigo add Oto", "Oto /amigo aceitar Ned", "Ned /amigo add Pia", "Pia /amigo aceitar Ned", "quit Pia");
        assertHas(run("Ned /amigo amizades"), "Amizades - 1/1", "§fOto §eestá online no survival! §f§c[-] <hover: §7Clique aqui para excluir Oto. | run: /amigo excluir Oto>",
                "§fPia §7está offline!");
    }

    @Test
    public void bloquearClearsFriendshipAndRequestsBothWays() {
        join("Quim", "Rui");
        run("Quim /amigo add Rui", "Rui /amigo aceitar Quim", "Rui /amigo bloquear Quim");
        Profile quim = Profile.loadIfExists("Quim");
        assertTrue(Profile.loadIfExists("Rui").getBlackList().isInBlackList("Quim"));
        assertFalse(quim.getFriends().isFriend("Rui"));
        // The block also stops new requests from the blocked side.
        assertHas(run("Quim /amigo add Rui"), "[Quim] §cVocê está na lista negra de Rui.");
    }

    @Test
    public void desbloquearRemovesFromTheBlackList() {
        join("Sol", "Teo");
        run("Sol /amigo bloquear Teo");
        assertHas(run("Sol /amigo desbloquear teo"), "[Sol] §f \n §aVocê removeu §fteo §ada sua lista negra.");
        assertHas(run("Sol /amigo bloqueados"), "[Sol] §cVocê não possui nenhum usuário na lista negra.");
    }

    @Test
    public void bloqueadosListsSixAPage() {
        join("Uma");
        for (int i = 1; i <= 7; i++) {
            // Each target joins first so it exists as a user.
            join("Alvo" + i);
            run("Uma /amigo bloquear Alvo" + i);
        }
        String first = run("Uma /amigo bloqueados");
        // Seven entries at six a page give two pages: Alvo1 to Alvo6 on the first, Alvo7 alone on
        // the second.
        assertHas(first, "Lista Negra - 1/2", "run: /amigo desbloquear Alvo6>");
        assertFalse(first.contains("Alvo7"));
        assertHas(run("Uma /amigo bloqueados 2"), "Lista Negra - 2/2", "run: /amigo desbloquear Alvo7>");
    }

    @Test
    public void usageSelfAndUnknownUserErrors() {
        join("Vera");
        String[][] cases = {{"add", "add"}, {"aceitar", "accept"}, {"recusar", "recusar"}, {"cancelar", "cancelar"},
                {"excluir", "excluir"}, {"bloquear", "bloquear"}, {"desbloquear", "desbloquear"}};
        for (String[] c : cases) {
            assertHas(run("Vera /amigo " + c[0]), "[Vera] §cUtilize /amigo " + c[0] + " [jogador]");
            // The self case is typed in lowercase, so the check against oneself ignores case as
            // well.
            assertHas(run("Vera /amigo " + c[0] + " vera"), "[Vera] §cVocê não pode ");
            // Ninguem never joined, so there is no such user.
            assertHas(run("Vera /amigo " + c[0] + " Ninguem"), "[Vera] §cUsuário não encontrado.");
        }
    }

    @Test
    public void blockErrorsNameWhoBlockedWhom() {
        join("Wil", "Xao");
        run("Wil /amigo bloquear Xao");
        // Wil blocked Xao, so every one of these actions fails with a message naming who blocked
        // whom, whichever side types it.
        for (String action : new String[]{"add", "aceitar", "recusar", "cancelar", "excluir"}) {
            assertHas(run("Wil /amigo " + action + " Xao"), "[Wil] §cXao está na sua lista negra.");
            assertHas(run("Xao /amigo " + action + " Wil"), "[Xao] §cVocê está na lista negra de Wil.");
        }
    }

    @Test
    public void stateErrors() {
        join("Yan", "Zoe", "Abel");
        assertHas(run("Yan /amigo cancelar Zoe"), "[Yan] §cVocê não enviou nenhuma solicitação de amizade para Zoe.");
        assertHas(run("Yan /amigo recusar Zoe"), "[Yan] §cEste usuário não enviou nenhuma solicitação para você.");
        assertHas(run("Yan /amigo aceitar Zoe"), "[Yan] §cEste usuário não enviou nenhuma solicitação para você.");
        assertHas(run("Yan /amigo excluir Zoe"), "[Yan] §cVocê e Zoe não são amigos.");
        assertHas(run("Yan /amigo desbloquear Zoe"), "[Yan] §fZoe §cnão está na sua lista negra.");
        run("Yan /amigo add Zoe");
        assertHas(run("Yan /amigo add Zoe"), "[Yan] §cVocê já enviou uma solicitação de amizade para Zoe.");
        run("Zoe /amigo aceitar Yan");
        assertHas(run("Yan /amigo add Zoe"), "[Yan] §cVocê e Zoe já são amigos.");
        run("Yan /amigo bloquear Abel");
        assertHas(run("Yan /amigo bloquear Abel"), "[Yan] §cAbel já está na sua lista negra.");
    }

    @Test
    public void pageErrors() {
        join("Beto", "Caio");
        run("Beto /amigo add Caio", "Caio /amigo aceitar Beto");
        // Page 0 is rejected as invalid; one friend makes one page, so page 3 is not found.
        assertHas(run("Beto /amigo amizades 0"), "[Beto] §cUtilize um número válido.");
        assertHas(run("Beto /amigo amizades 3"), "[Beto] §cA página 3 não foi encontrada.");
        // With no pending requests the empty-list message comes before any page check.
        assertHas(run("Beto /amigo pedidos 2"), "[Beto] §cVocê não possui nenhuma solicitação de amizade pendente.");
        join("Davi");
        assertHas(run("Davi /amigo amizades"), "[Davi] §cSua lista de amizades está vazia.");
    }

    @Test
    public void invitePartsCarryTheirHoverAndCommand() {
        // Builds the invite for "Ana" without any player and inspects the component tree it
        // becomes.
        BaseComponent invite = SendUtils.deserializeTextComponent(SendUtils.getReplacedMessage(Language.messages$add$envited_target, "Ana"));
        List<BaseComponent> parts = invite.getExtra();
        // Five parts: leading text, ACEITAR, the text between the buttons, RECUSAR and the closing
        // text.
        assertEquals(5, parts.size());
        assertEquals(" \nAna quer se tornar seu amigo!\nVocê pode ", parts.get(0).toPlainText());
        assertEquals("ACEITAR", parts.get(1).toPlainText());
        assertEquals("Clique aqui para aceitar a solicitação de Ana.",
                BaseComponent.toPlainText((BaseComponent[]) ((Text) parts.get(1).getHoverEvent().getContents().get(0)).getValue()));
        assertEquals("/amigo aceitar Ana", parts.get(1).getClickEvent().getValue());
        assertEquals("RECUSAR", parts.get(3).toPlainText());
        assertEquals("/amigo recusar Ana", parts.get(3).getClickEvent().getValue());
        assertNull(parts.get(4).getHoverEvent());
        assertEquals(" esta solicitação.\n ", parts.get(4).toPlainText());
    }

    @Test
    public void profilesAreReadBackAfterTheDatabaseIsReopened() throws Exception {
        // Profiles are made directly here, without players or the command.
        Profile dora = Profile.createOrLoadProfile("Dora");
        Profile edu = Profile.createOrLoadProfile("Edu");
        dora.getFriends().addFriend("Edu");
        dora.getRequests().addRequest("Fabi");
        dora.getBlackList().addToBlackList("Gil");
        edu.getRequests().addRequest("Fabi");
        dora.save();
        edu.save();
        dora.destroy();
        edu.destroy();
        // Opens the same file again; the lists below are expected back from it.
        Database.open(new File(FOLDER.getRoot(), "database.db"));
        // Looked up in capitals, yet the stored name keeps its own case.
        Profile again = Profile.loadIfExists("DORA");
        assertEquals("Dora", again.getPlayerName());
        // A lookup in other case gives the same Profile object.
        assertSame(again, Profile.loadIfExists("dora"));
        assertEquals(List.of("Edu"), again.getFriends().listFriends());
        assertEquals(List.of("Fabi"), again.getRequests().listRequests());
        assertEquals(List.of("Gil"), again.getBlackList().listBlackListed());
        assertEquals(List.of("Fabi"), Profile.loadIfExists("edu").getRequests().listRequests());
        // Requests are kept on each sender and can be queried by target: Dora and Edu both asked
        // Fabi, so the rows for fabi name them, Dora first.
        CachedRowSet received = Database.getInstance().getRequests("fabi");
        assertTrue(received.next());
        assertEquals("Dora", received.getString("name"));
        assertTrue(received.next());
        assertEquals("Edu", received.getString("name"));
        // A name never created gives null, not a new profile.
        assertNull(Profile.loadIfExists("Ninguem"));
    }
}
