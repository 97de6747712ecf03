// A stand-in for the proxy: the host program that loads the plug-in's jar through the API's real
// PluginManager and hands it logins, server-list pings and typed commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.ProtocolConstants;

public class StandInProxy extends ProxyServer {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Logger logger = Logger.getLogger("Proxy");
    private PluginManager pluginManager;
    private File pluginsFolder;

    /** Loads and enables every plug-in jar in the folder, as the proxy does on start. */
    public static StandInProxy start(File pluginsFolder) {
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(new StandInProxy());
        }
        StandInProxy proxy = (StandInProxy) ProxyServer.getInstance();
        proxy.players.clear();
        proxy.pluginsFolder = pluginsFolder;
        proxy.pluginManager = new PluginManager(proxy);
        proxy.pluginManager.detectPlugins(pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** The player goes online, then the plug-ins see the login. */
    public Player join(String name, String... permissions) {
        Player player = new Player(this, name, Arrays.asList(permissions));
        players.put(name, player);
        // Only PostLoginEvent is fired, and the player is listed before it. A kick during the
        // event removes the entry, but join still returns the player.
        pluginManager.callEvent(new PostLoginEvent(player));
        return player;
    }

    /** A server-list ping, answered with what the plug-ins made of it. */
    public ServerPing ping() {
        ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(1, getOnlineCount(), null), new TextComponent("Another Bungee server"), (Favicon) null);
        // The event has a null connection and a callback that does nothing, whereas the proxy
        // passes the pinging connection and replies through the callback.
        return pluginManager.callEvent(new ProxyPingEvent(null, ping, (result, error) -> { })).getResponse();
    }

    /** A command line typed by a player or the console, without its slash. */
    public void type(CommandSender sender, String line) {
        if (!pluginManager.dispatchCommand(sender, line)) {
            // An unknown command gets this fixed reply, whereas the proxy forwards a player's
            // unknown command to the player's server.
            sender.sendMessage("Command not found");
        }
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] words = line.split(" ", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("join") && words.length == 2) {
                String[] join = words[1].split(" ");
                proxy.join(join[0], join.length > 1 ? join[1].split(",") : new String[0]);
            } else if (line.equals("ping")) {
                ServerPing ping = proxy.ping();
                System.out.println("version: " + ping.getVersion().getName() + " (protocol " + ping.getVersion().getProtocol() + ")");
                System.out.println("players: " + ping.getPlayers().getOnline() + "/" + ping.getPlayers().getMax());
                for (ServerPing.PlayerInfo hover : ping.getPlayers().getSample() == null ? new ServerPing.PlayerInfo[0] : ping.getPlayers().getSample()) {
                    System.out.println("hover: " + hover.getName());
                }
                System.out.println("motd: " + Sender.text(ping.getDescriptionComponent()));
            } else if (words.length == 2 && words[1].startsWith("/")) {
                ProxiedPlayer player = proxy.getPlayer(words[0]);
                if (player == null) {
                    System.out.println(words[0] + " is not online");
                } else {
                    proxy.type(player, words[1].substring(1));
                }
            } else {
                proxy.type(Sender.CONSOLE, line);
            }
        }
    }

    @Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<ProxiedPlayer>(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Logger getLogger() { return logger; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public CommandSender getConsole() { return Sender.CONSOLE; }
    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public String getGameVersion() { return "1.16.4"; }
    @Override public int getProtocolVersion() { return ProtocolConstants.MINECRAFT_1_16_4; }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public String getTranslation(String name, Object... args) {
        // Only no_permission has a text here. Any other name is formatted as the text itself,
        // unlike the proxy, which looks names up in its message bundle.
        return MessageFormat.format(name.equals("no_permission") ? "§cYou do not have permission to execute this command!" : name, args);
    }
    @Override public ProxyConfig getConfig() { return config; }

    private final ProxyConfig config = new ProxyConfig() {
        @Override public boolean isLogCommands() { return false; }
        @Override public int getTimeout() { return 30000; }
        @Override public String getUuid() { return null; }
        @Override public Collection<ListenerInfo> getListeners() { return Collections.emptyList(); }
        @Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
        @Override public boolean isOnlineMode() { return false; }
        @Override public int getRemotePingCache() { return -1; }
        @Override public int getPlayerLimit() { return -1; }
        @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
        @Override public int getServerConnectTimeout() { return 5000; }
        @Override public int getRemotePingTimeout() { return 5000; }
        @Override public int getThrottle() { return 0; }
        @Override public boolean isIpForward() { return false; }
        @Override public String getFavicon() { return null; }
        @Override public Favicon getFaviconObject() { return null; }
    };

    /**
     * Lookup by UUID always gives null, unlike the proxy, which finds online players by UUID.
     */
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return Collections.emptyList(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public TaskScheduler getScheduler() { return null; }
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return Collections.emptyList(); }
    @Override public Title createTitle() { return null; }
}
