package tk.vallerel.friends.bungee.utils;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import tk.vallerel.friends.bungee.api.Role;
import tk.vallerel.friends.plugin.profile.Profile;

/**
 * Fills a message's placeholders and turns its /-/ parts into chat components.
 */
public class SendUtils {

    public static String getReplacedMessage(String message, String name) {
        return message.replace("{name}", name).replace("{colored}", Role.getColored(name)).replace("{prefixed}", Role.getPrefixed(name));
    }

    /**
     * The text is cut at each /-/ into parts, and a part at each " : ". A part's first piece is
     * legacy text; a piece ttp>TEXT shows TEXT on hover and a piece exe>COMMAND runs COMMAND on click.
     */
    public static BaseComponent deserializeTextComponent(String message) {
        TextComponent component = new TextComponent();
        for (String part : message.split("/-/")) {
            String[] pieces = part.split(" : ");
            StringBuilder text = new StringBuilder(pieces[0]);
            HoverEvent hover = null;
            ClickEvent click = null;
            for (int i = 1; i < pieces.length; i++) {
                if (pieces[i].startsWith("ttp>")) {
                    hover = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(pieces[i].substring(4))));
                } else if (pieces[i].startsWith("exe>")) {
                    click = new ClickEvent(ClickEvent.Action.RUN_COMMAND, pieces[i].substring(4));
                } else {
                    text.append(" : ").append(pieces[i]);
                }
            }
            TextComponent extra = new TextComponent(TextComponent.fromLegacyText(text.toString()));
            extra.setHoverEvent(hover);
            extra.setClickEvent(click);
            component.addExtra(extra);
        }
        return component;
    }

    public static void sendReplacedMessage(ProxiedPlayer player, String message, String name) {
        player.sendMessage(deserializeTextComponent(getReplacedMessage(message, name)));
    }

    /** Sends to the profile's player when he is on the proxy. */
    public static void sendReplacedMessage(Profile profile, String message, String name) {
        ProxiedPlayer player = ProxyServer.getInstance().getPlayer(profile.getPlayerName());
        if (player != null) sendReplacedMessage(player, message, name);
    }
}
