/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It is no proxy: it loads the jars in
 * ./plugins with the real PluginManager, then plays connected players from lines on standard input
 * and prints what they are sent.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    /**
     * Has no permissions and prints without a prefix; hasPermission is false for everything in
     * this stub, unlike BungeeCord, whose console holds every permission.
     */
    private final CommandSender console = connection(CommandSender.class, "CONSOLE", null, List.of(), null);

    public BungeeCord() {
        SimpleFormatter formatter = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            proxy.handle(line);
        }
    }

    /** Plays one input line: join NAME SERVER [PERM,PERM...], quit NAME or chat NAME MESSAGE. */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        if (words[0].equals("join") && words.length == 3) {
            String[] rest = words[2].split(" +");
            join(words[1], rest[0], rest.length > 1 ? List.of(rest[1].split(",")) : List.of());
        } else if (words[0].equals("quit") && getPlayer(words[1]) != null) {
            pluginManager.callEvent(new PlayerDisconnectEvent(getPlayer(words[1])));
            players.remove(words[1].toLowerCase(Locale.ROOT));
        } else if (words[0].equals("chat") && words.length == 3 && getPlayer(words[1]) != null) {
            if (!words[2].startsWith("/") || !pluginManager.dispatchCommand(getPlayer(words[1]), words[2].substring(1))) {
                System.out.println("<" + words[1] + "> " + words[2]);
            }
        } else {
            System.out.println("Lines: join NAME SERVER [PERM,PERM...] | quit NAME | chat NAME MESSAGE | stop (players must be joined)");
        }
    }

    private void join(String name, String serverName, Collection<String> permissions) {
        ServerInfo info = connection(ServerInfo.class, serverName, "", List.of(), null);
        Server server = connection(Server.class, serverName, "", List.of(), info);
        ProxiedPlayer player = connection(ProxiedPlayer.class, name, "[" + name + "] ", permissions, server);
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PostLoginEvent(player, info, (event, error) -> {
        }));
    }

    /** A named connection object: a player, the console (no prefix), a player's server or its info. */
    private static <T> T connection(Class<T> type, String name, String prefix, Collection<String> permissions, Object next) {
        // Players, servers and the console are dynamic proxies that answer only the methods below
        // and print sent messages to standard output; any other call throws
        // UnsupportedOperationException, unlike BungeeCord's connection classes, which implement
        // them.
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName": case "toString": return name;
                case "hasPermission": return permissions.contains(args[0]);
                case "getPermissions": return permissions;
                case "getServer": case "getInfo": return next;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "sendMessage":
                    System.out.println(prefix == null ? text(args, false) : prefix + text(args, true));
                    return null;
                default: throw unsupported();
            }
        }));
    }

    /** Legacy text (§ codes kept) of what was sent, each part with events followed by them if asked. */
    private static String text(Object[] args, boolean withEvents) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof String) text.append(arg);
            if (arg instanceof BaseComponent) text.append(text((BaseComponent) arg, withEvents));
            if (arg instanceof BaseComponent[]) text.append(text((Object[]) arg, withEvents));
        }
        return text.toString();
    }

    private static String text(BaseComponent component, boolean withEvents) {
        if (!withEvents) return component.toLegacyText();
        List<String> events = new ArrayList<>();
        if (component.getHoverEvent() != null) {
            events.add("hover: " + component.getHoverEvent().getContents().stream().map(content -> {
                Object value = ((Text) content).getValue();
                return value instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) value) : String.valueOf(value);
            }).collect(Collectors.joining()));
        }
        if (component.getClickEvent() != null) events.add("run: " + component.getClickEvent().getValue());
        if (!events.isEmpty()) return component.toLegacyText() + " <" + String.join(" | ", events) + ">";
        BaseComponent own = component.duplicate();
        own.setExtra(new ArrayList<>());
        return (own.toPlainText().isEmpty() ? "" : own.toLegacyText())
                + (component.getExtra() == null ? "" : text(component.getExtra().toArray(), true));
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not in the stand-in");
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * Returns the key itself and ignores the arguments, unlike BungeeCord, which looks the key up
     * in its message bundle and formats it with them.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    /**
     * Throws instead of shutting the proxy down as BungeeCord does.
     */
    @Override public void stop() { throw unsupported(); }
    @Override public void stop(String reason) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    /**
     * Throws, so plugin code that schedules tasks fails here, unlike BungeeCord, which returns its
     * task scheduler.
     */
    @Override public TaskScheduler getScheduler() { throw unsupported(); }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }

    @Override
    public ProxyConfig getConfig() {
        // Answers only isLogCommands, with false, and throws for every other setting, unlike
        // BungeeCord, which returns its loaded configuration.
        return (ProxyConfig) Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[]{ProxyConfig.class},
                (self, method, args) -> {
                    if (method.getName().equals("isLogCommands")) return false;
                    throw unsupported();
                });
    }
}
