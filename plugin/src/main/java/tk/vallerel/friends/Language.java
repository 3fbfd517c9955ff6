/*
 * Holds the plugin's player-facing message texts as annotated static strings and keeps them in
 * step with a YAML language file. setupSettings walks the annotated fields by reflection and turns
 * each field name into a dotted key. It then either loads the stored value into the field,
 * converting colour codes and escaped newlines, or writes the field's current value out as a
 * default. A writer collects every entry together with its annotation text. It is written, and the
 * config reloaded, only when at least one key was missing from the file. Loading the class reads
 * Core.LOGGER and Core.BUNGEE, and setupSettings also reads Core.getVersion.
 */
package tk.vallerel.friends;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import tk.vallerel.friends.plugin.utils.OlymConfig;
import tk.vallerel.friends.plugin.utils.OlymLogger;
import tk.vallerel.friends.plugin.utils.OlymWriter;
import tk.vallerel.friends.plugin.utils.OlymWriter.YamlEntryInfo;
import tk.vallerel.friends.plugin.utils.StringUtils;

public class Language {

    @YamlEntryInfo(annotation = "Irá aparecer para quem é amigo")
    public static String messages$friend$join = "{prefixed} §eentrou!";
    @YamlEntryInfo
    public static String messages$friend$quit = "{prefixed} §esaiu!";

    @YamlEntryInfo
    public static String messages$unknown_user = "§cUsuário não encontrado.";
    @YamlEntryInfo
    public static String messages$blacklisted_self = "§cVocê está na lista negra de {name}.";
    @YamlEntryInfo
    public static String messages$blacklisted_target = "§c{name} está na sua lista negra.";
    @YamlEntryInfo
    public static String messages$already_friends = "§cVocê e {name} já são amigos.";
    @YamlEntryInfo
    public static String messages$not_friends = "§cVocê e {name} não são amigos.";
    @YamlEntryInfo
    public static String messages$no_invite = "§cEste usuário não enviou nenhuma solicitação para você.";

    @YamlEntryInfo
    public static String messages$integer = "§cUtilize um número válido.";

    /**
     * One multi-line string; when it is written to the file, each real newline becomes a literal
     * backslash-n so the value stays on one line.
     */
    @YamlEntryInfo
    public static String messages$help =
            " \n" +
            "§eAjuda - Amigo\n" +
            " \n" +
            "§3/amigo add [jogador] §f- §7Enviar solicitação de amizade.\n" +
            "§3/amigo aceitar [jogador] §f-§7 Aceitar solicitação de amizade.\n" +
            "§3/amigo recusar [jogador] §f-§7 Recusar solicitação de amizade.\n" +
            "§3/amigo cancelar [jogador] §f- §7Cancelar solicitação de amizade.\n" +
            "§3/amigo pedidos [página] §f- §7Listar suas solicitações.\n" +
            "§3/amigo excluir [jogador] §f- §7Desfazer uma amizade.\n" +
            "§3/amigo amizades [página] §f- §7Listar suas amizades.\n" +
            " \n" +
            "§3/amigo bloquear [jogador] §f- §7Bloquear um usuário\n" +
            "§3/amigo desbloquear [jogador] §f- §7Desbloquear um usuário.\n" +
            "§3/amigo bloqueados [página] §f- §7Listar usuários bloqueados.\n" +
            " ";

    @YamlEntryInfo
    public static String messages$accept$usage = "§cUtilize /amigo aceitar [jogador]";
    @YamlEntryInfo
    public static String messages$accept$self = "§cVocê não pode aceitar convites de você mesmo.";
    @YamlEntryInfo
    public static String messages$accept$accepted_self = "§aVocê aceitou o pedido de amizade de {colored}§a.";
    @YamlEntryInfo
    public static String messages$accept$accepted_target = "§a{colored} §aaceitou o seu pedido de amizade.";

    @YamlEntryInfo
    public static String messages$add$usage = "§cUtilize /amigo add [jogador]";
    @YamlEntryInfo
    public static String messages$add$self = "§cVocê não pode enviar solicitações para você mesmo.";
    @YamlEntryInfo
    public static String messages$add$already_envited = "§cVocê já enviou uma solicitação de amizade para {name}.";
    @YamlEntryInfo
    public static String messages$add$envited_self = " \n §aVocê enviou uma solicitação de amizade para §f{colored}§a.\n ";
    /**
     * This class stores the /-/ segments with their ttp> and exe> parts as plain text; the braced
     * tokens such as {prefixed} and {name} are not substituted here.
     */
    @YamlEntryInfo
    public static String messages$add$envited_target = " \n{prefixed} §aquer se tornar seu amigo!\n§aVocê pode /-/§a§lACEITAR :" +
            " ttp>§7Clique aqui para aceitar a solicitação de {name}. : exe>/amigo aceitar {name}/-/" +
            " §aou /-/§c§lRECUSAR : ttp>§7Clique aqui para recusar a solicitação de {name}. : exe>/amigo recusar {name}/-/" +
            " §aesta solicitação.\n ";

    @YamlEntryInfo
    public static String messages$cancelar$usage = "§cUtilize /amigo cancelar [jogador]";
    @YamlEntryInfo
    public static String messages$cancelar$self = "§cVocê não pode cancelar solicitações de você mesmo.";
    @YamlEntryInfo
    public static String messages$cancelar$no_envite = "§cVocê não enviou nenhuma solicitação de amizade para {name}.";
    @YamlEntryInfo
    public static String messages$cancelar$canceled_self = " \n §aVocê cancelou sua solicitação de amizade para {colored}§a. \n ";
    @YamlEntryInfo
    public static String messages$cancelar$canceled_target = " \n {colored} §acancelou a solicitação de amizade destinada a você. \n ";

    @YamlEntryInfo
    public static String messages$desbloquear$usage = "§cUtilize /amigo desbloquear [jogador]";
    @YamlEntryInfo
    public static String messages$desbloquear$self = "§cVocê não pode desbloquear você mesmo.";
    @YamlEntryInfo
    public static String messages$desbloquear$not_blacklisted = "{colored} §cnão está na sua lista negra.";
    @YamlEntryInfo
    public static String messages$desbloquear$removed = " \n §aVocê removeu {colored} §ada sua lista negra.\n ";

    @YamlEntryInfo
    public static String messages$amizades$empty = "§cSua lista de amizades está vazia.";
    @YamlEntryInfo
    public static String messages$amizades$not_found = "§cA página {page} não foi encontrada.";
    @YamlEntryInfo
    public static String messages$amizades$list = " \n §eAmizades - {page}/{pages}\n ";
    /**
     * Chosen once when the class loads, from Core.BUNGEE; only the Bungee variant mentions
     * {server}. A value already present in the file replaces it in either mode.
     */
    @YamlEntryInfo
    public static String messages$amizades$format_online = Core.BUNGEE ? "{prefixed} §eestá online no {server}! /-/§c[-] : ttp>§7Clique aqui para excluir {name}. : exe>/amigo excluir {name}/-/ /-/§4[x] : ttp>§7Clique aqui para bloquear {name}. : exe>/amigo bloquear {name}"
            : "{prefixed} §eestá online! /-/§c[-] : ttp>§7Clique aqui para excluir {name}. : exe>/amigo excluir {name}/-/ /-/§4[x] : ttp>§7Clique aqui para bloquear {name}. : exe>/amigo bloquear {name}";
    @YamlEntryInfo
    public static String messages$amizades$format_offline = "{prefixed} §7está offline!";

    @YamlEntryInfo
    public static String messages$pedidos$empty = "§cVocê não possui nenhuma solicitação de amizade pendente.";
    @YamlEntryInfo
    public static String messages$pedidos$not_found = "§cA página {page} não foi encontrada.";
    @YamlEntryInfo
    public static String messages$pedidos$list = " \n §eSolicitações - {page}/{pages}\n ";
    @YamlEntryInfo
    public static String messages$pedidos$format_self = "{prefixed} /-/§c[-] : ttp>§7§7Clique aqui para cancelar a solicitação para {name}. : exe>/amigo cancelar {name}/-/ /-/§4[x] : ttp>§7Clique aqui para bloquear {name}. : exe>/amigo bloquear {name}";
    @YamlEntryInfo
    public static String messages$pedidos$format_target = "{prefixed} /-/§a[✔] : ttp>§7Clique aqui para aceitar a solicitação de {name}. : exe>/amigo aceitar {name}/-/ /-/§c[-] : ttp>§7§7Clique aqui para recusar a solicitação de {name}. : exe>/amigo recusar {name}/-/ /-/§4[x] : ttp>§7Clique aqui para bloquear {name}. : exe>/amigo bloquear {name}";

    @YamlEntryInfo
    public static String messages$bloqueados$empty = "§cVocê não possui nenhum usuário na lista negra.";
    @YamlEntryInfo
    public static String messages$bloqueados$not_found = "§cA página {page} não foi encontrada.";
    @YamlEntryInfo
    public static String messages$bloqueados$list = " \n §eLista Negra - {page}/{pages}\n ";
    @YamlEntryInfo
    public static String messages$bloqueados$format_self = "{prefixed} /-/§a[x] : ttp>§7Clique aqui para desbloquear {name}. : exe>/amigo desbloquear {name}";

    @YamlEntryInfo
    public static String messages$excluir$usage = "§cUtilize /amigo excluir [jogador]";
    @YamlEntryInfo
    public static String messages$excluir$self = "§cVocê não pode excluir você mesmo.";
    @YamlEntryInfo
    public static String messages$excluir$success_self = " \n §aVocê encerrou sua amizade com {colored}§a.\n ";
    @YamlEntryInfo
    public static String messages$excluir$success_target = " \n {colored} §aencerrou a amizade com você.\n ";

    @YamlEntryInfo
    public static String messages$recusar$usage = "§cUtilize /amigo recusar [jogador]";
    @YamlEntryInfo
    public static String messages$recusar$self = "§cVocê não pode recusar solicitações de você mesmo.";
    @YamlEntryInfo
    public static String messages$recusar$denied_self = " \n §aVocê recusou o pedido de amizade de {colored}§a.\n ";
    @YamlEntryInfo
    public static String messages$recusar$denied_target = " \n §f{colored} §arecusou o seu pedido de amizade.\n ";

    @YamlEntryInfo
    public static String messages$bloquear$usage = "§cUtilize /amigo bloquear [jogador]";
    @YamlEntryInfo
    public static String messages$bloquear$self = "§cVocê não pode bloquear você mesmo.";
    @YamlEntryInfo
    public static String messages$bloquear$already = "§c{name} já está na sua lista negra.";
    @YamlEntryInfo
    public static String messages$bloquear$success = " \n §aVocê adicionou {colored} §aa sua lista negra.\n ";

    /**
     * Module logger, used below to report reflection failures while loading fields.
     */
    public static final OlymLogger LOGGER = Core.LOGGER.getModule("LANGUAGE");

    /**
     * Backing config named "language"; setupSettings reads it with contains/get and reloads it
     * after rewriting the file.
     */
    private static final OlymConfig CONFIG = OlymConfig.getConfig("language");

    /**
     * Must run before the message fields are read if file overrides are to take effect, because
     * until then each field holds its compiled-in default.
     */
    public static void setupSettings() {
        // Set when any annotated key was absent from the file, which is the only case that
        // triggers writing and reloading.
        boolean save = false;
        // Every annotated field is set on this writer, loaded ones included, so a rewrite keeps
        // existing keys alongside the newly added defaults.
        OlymWriter writer = new OlymWriter(CONFIG.getFile(),
                "OlymAmigos - Criado por Alfa e Beta\nVersão da configuração: " + Core.getVersion());
        // Declared fields include LOGGER and CONFIG; the annotation check skips them, so only
        // message fields are synchronised.
        for (Field field : Language.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(YamlEntryInfo.class)) {
                // Key example: messages$add$already_envited becomes messages.add.already-envited,
                // and messages$friend$join becomes messages.friend.join.
                YamlEntryInfo entryInfo = field.getAnnotation(YamlEntryInfo.class);
                // Field name to YAML key: '$' separates sections, '_' becomes '-'
                String nativeName = field.getName().replace("$", ".").replace("_", "-");
                try {
                    Object value = null;
                    // A present key makes the file win over the default; an absent key makes the
                    // default get written out.
                    if (CONFIG.contains(nativeName)) {
                        value = CONFIG.get(nativeName);
                        // File strings go through formatColors, and two-character backslash-n
                        // sequences become real newlines; this reverses the conversion applied
                        // when defaults are saved.
                        if (value instanceof String)
                            value = StringUtils.formatColors((String) value).replace("\\n", "\n");
                        else if (value instanceof List) {
                            // List values get the same per-element conversion; non-string elements
                            // are copied unchanged into a new list, so the list returned by the
                            // config is not modified.
                            List l = (List) value;
                            List<Object> list = new ArrayList<>(l.size());
                            for (Object v : l) {
                                if (v instanceof String) list.add(StringUtils.formatColors((String)v).replace("\\n", "\n"));
                                else list.add(v);
                            }
                            l = null;
                            value = list;
                        }
                        // Null target because the fields are static; from here on, readers of the
                        // field see the converted file value.
                        field.set(null, value);
                        // The writer receives the raw config value rather than the converted one,
                        // so a rewrite keeps the text exactly as stored in the file.
                        writer.set(nativeName, new OlymWriter.YamlEntry(new Object[]{entryInfo.annotation(), CONFIG.get(nativeName)}));
                    } else {
                        // No key in the file, so the field's current value becomes the default to
                        // persist.
                        value = field.get(null);
                        // Reverse direction: deformatColors, and each real newline becomes
                        // backslash-n, e.g. " \n§eAjuda" is written with a literal \n so the next
                        // load turns it back into a line break.
                        if (value instanceof String)
                            value = StringUtils.deformatColors((String) value).replace("\n", "\\n");
                        else if (value instanceof List) {
                            List l = (List) value;
                            List<Object> list = new ArrayList<>(l.size());
                            for (Object v : l) {
                                if (v instanceof String) list.add(StringUtils.deformatColors((String)v).replace("\n", "\\n"));
                                else list.add(v);
                            }
                            l = null;
                            value = list;
                        }
                        // Any missing key marks the file for rewriting, including a first run with
                        // an empty or newly created file.
                        save = true;
                        writer.set(nativeName, new OlymWriter.YamlEntry(new Object[]{entryInfo.annotation(), value}));
                    }
                } catch (ReflectiveOperationException e) {
                    LOGGER.log(Level.WARNING, "Unexpected error on settings file: ", e);
                }
            }
        }
        // Nothing is written when every key was found, so an unchanged file is left as it is.
        if (save) {
            writer.write();
            // Reload so that CONFIG reflects the file just written, including the added defaults.
            CONFIG.reload();
            Core.delayedLog("A config §6language.yml §afoi modificada ou criada.");
        }
    }
}
