/*
 * On the proxy, caches a joining player's role display names and loads his profile, then sends
 * each online friend the join or quit message with his name filled in. On quit, the profile is
 * also dropped from memory afterwards.
 */
package tk.vallerel.friends.bungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import tk.vallerel.friends.Language;
import tk.vallerel.friends.bungee.api.Role;
import tk.vallerel.friends.bungee.utils.SendUtils;
import tk.vallerel.friends.plugin.profile.Profile;

/**
 * Keeps a player's role and profile while he is online, and tells his online friends when he
 * joins or leaves.
 */
public class FriendsListener implements Listener {

    @EventHandler
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        // The role cache is filled before friends are told, so {colored} and {prefixed} in the
        // join message already show his role.
        Role.setupCache(player);
        tellFriends(Profile.createOrLoadProfile(player.getName()), Language.messages$friend$join, player.getName());
    }

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent event) {
        Profile profile = Profile.createOrLoadProfile(event.getPlayer().getName());
        tellFriends(profile, Language.messages$friend$quit, event.getPlayer().getName());
        // Only after the friends are told; this forgets the loaded profile, while the database
        // keeps its lists.
        profile.destroy();
    }

    private void tellFriends(Profile profile, String message, String name) {
        for (String friend : profile.getFriends().listFriends()) {
            ProxiedPlayer player = ProxyServer.getInstance().getPlayer(friend);
            if (player != null) SendUtils.sendReplacedMessage(player, message, name);
        }
    }
}
