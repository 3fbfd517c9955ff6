/*
 * Keeps each player's friends, sent requests and black list in memory, backed by the database
 * tables of the same names. A static map keyed by the lower-cased name makes repeated loads return
 * one object. loadIfExists reads a stored profile and its three lists, createOrLoadProfile also
 * inserts a new row, and save rewrites the three tables from memory. Changes made through the list
 * classes stay in memory until save is called.
 */
package tk.vallerel.friends.plugin.profile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import net.md_5.bungee.api.ProxyServer;

import tk.vallerel.friends.plugin.database.Database;

/**
 * A player's friends, sent requests and black list. While a profile is loaded every load returns
 * the same instance; destroy() forgets it in memory and the database keeps its data.
 */
public class Profile {

    /**
     * Keyed by the lower-cased name, so loads by any casing of a name meet the same object.
     */
    private static final Map<String, Profile> LOADED = new HashMap<>();

    private final String playerName;
    private final Friends friends = new Friends();
    private final Requests requests = new Requests();
    private final BlackList blackList = new BlackList();

    private Profile(String playerName) {
        this.playerName = playerName;
        // The constructor registers itself, so a profile counts as loaded as soon as it is built.
        LOADED.put(playerName.toLowerCase(Locale.ROOT), this);
    }

    public static Profile createOrLoadProfile(String name) {
        Profile profile = loadIfExists(name);
        if (profile != null) return profile;
        // The insert comes first; a failed insert is only logged by Database.update, and a profile
        // is still returned.
        Database.getInstance().update("INSERT INTO profiles (name) VALUES (?)", name);
        return new Profile(name);
    }

    /** The profile of that name in any case, or null when the player never had one. */
    public static Profile loadIfExists(String name) {
        Profile profile = LOADED.get(name.toLowerCase(Locale.ROOT));
        if (profile != null) return profile;
        // The query matches regardless of case, and the new profile takes the stored spelling of
        // the name, which its later queries use.
        List<String> stored = names(Database.getInstance().query("SELECT name FROM profiles WHERE name = ?", name));
        if (stored.isEmpty()) return null;
        profile = new Profile(stored.get(0));
        for (NameList list : new NameList[]{profile.friends, profile.requests, profile.blackList}) {
            // Each list reads the targets of its own table for this owner, in the order the rows
            // come back.
            list.names.addAll(names(Database.getInstance().query("SELECT target FROM " + list.table + " WHERE name = ?", profile.playerName)));
        }
        return profile;
    }

    private static List<String> names(CachedRowSet rows) {
        List<String> names = new ArrayList<>();
        try {
            while (rows != null && rows.next()) names.add(rows.getString(1));
        } catch (SQLException e) {
            // A failure while reading rows is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** True while the player is connected to the proxy. */
    public static boolean isOnline(String name) {
        return ProxyServer.getInstance().getPlayer(name) != null;
    }

    public boolean isCurrentOnline() {
        return isOnline(playerName);
    }

    public String getPlayerName() {
        return playerName;
    }

    public Friends getFriends() {
        return friends;
    }

    /** The requests this player sent. */
    public Requests getRequests() {
        return requests;
    }

    public BlackList getBlackList() {
        return blackList;
    }

    public void save() {
        for (NameList list : new NameList[]{friends, requests, blackList}) {
            // Each list is replaced wholesale: the owner's rows are deleted, then one row is
            // inserted per name held in memory.
            Database.getInstance().update("DELETE FROM " + list.table + " WHERE name = ?", playerName);
            for (String target : list.names) {
                Database.getInstance().update("INSERT INTO " + list.table + " (name, target) VALUES (?, ?)", playerName, target);
            }
        }
    }

    public void destroy() {
        // Only the map entry is removed. The next load builds a new object from the database, so
        // changes that were never saved are not carried over.
        LOADED.remove(playerName.toLowerCase(Locale.ROOT));
    }

    /** A list of names kept in the table of the same name; names match regardless of case. */
    private static class NameList {

        private final String table;
        protected final List<String> names = new ArrayList<>();

        private NameList(String table) {
            this.table = table;
        }

        protected boolean has(String name) {
            // Comparisons ignore case, so add skips a name already held in another casing, and
            // remove drops every casing of it.
            return names.stream().anyMatch(name::equalsIgnoreCase);
        }

        protected void add(String name) {
            if (!has(name)) names.add(name);
        }

        protected void remove(String name) {
            names.removeIf(name::equalsIgnoreCase);
        }
    }

    public static class Friends extends NameList {

        private Friends() {
            super("friends");
        }

        public boolean isFriend(String name) {
            return has(name);
        }

        public void addFriend(String name) {
            add(name);
        }

        public void removeFriend(String name) {
            remove(name);
        }

        /**
         * Returns the live list, so callers see later changes, and their edits change the profile.
         */
        public List<String> listFriends() {
            return names;
        }
    }

    public static class Requests extends NameList {

        private Requests() {
            super("requests");
        }

        public boolean isRequested(String name) {
            return has(name);
        }

        public void addRequest(String name) {
            add(name);
        }

        public void removeRequest(String name) {
            remove(name);
        }

        public List<String> listRequests() {
            return names;
        }
    }

    public static class BlackList extends NameList {

        private BlackList() {
            super("blacklist");
        }

        public boolean isInBlackList(String name) {
            return has(name);
        }

        public void addToBlackList(String name) {
            add(name);
        }

        public void removeFromBlackList(String name) {
            remove(name);
        }

        public List<String> listBlackListed() {
            return names;
        }
    }
}
