package tk.vallerel.friends.plugin.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import tk.vallerel.friends.Core;
import tk.vallerel.friends.plugin.utils.OlymLogger;

/**
 * The SQLite file that holds the profiles. Each of a profile's lists is a table of (name, target)
 * rows, where name is the owner; names compare regardless of case.
 */
public class Database {

    private static final String[] LISTS = {"friends", "requests", "blacklist"};

    private static final OlymLogger LOGGER = Core.LOGGER.getModule("DATABASE");
    private static Database instance;

    private final Connection connection;

    private Database(Connection connection) {
        this.connection = connection;
    }

    public static Database getInstance() {
        return instance;
    }

    /** Opens the file, creating the tables it lacks, and makes it the instance. */
    public static void open(File file) {
        try {
            Class.forName("org.sqlite.JDBC");
            Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS profiles (name TEXT PRIMARY KEY COLLATE NOCASE)");
                for (String list : LISTS) {
                    statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + list + " (name TEXT COLLATE NOCASE, target TEXT COLLATE NOCASE)");
                }
            }
            instance = new Database(connection);
        } catch (ReflectiveOperationException | SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not open " + file.getName() + ": ", e);
        }
    }

    /** The players whose sent requests hold this name: the requests the player received. */
    public CachedRowSet getRequests(String name) {
        return query("SELECT name FROM requests WHERE target = ?", name);
    }

    /** The rows of a query, or null when it fails. */
    public CachedRowSet query(String sql, String... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(statement.executeQuery());
            return rows;
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Query failed: ", e);
            return null;
        }
    }

    public void update(String sql, String... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Update failed: ", e);
        }
    }

    private PreparedStatement prepare(String sql, String... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
        return statement;
    }
}
