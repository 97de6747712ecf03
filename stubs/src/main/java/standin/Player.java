// A stand-in for the proxy: an online player with a name and permissions, that keeps what it is
// sent and why it was kicked, and leaves the online players when kicked.
package standin;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

public class Player extends Sender implements ProxiedPlayer {
    private final StandInProxy proxy;
    private final UUID uniqueId = UUID.randomUUID();
    public String kickReason;

    public Player(StandInProxy proxy, String name, Collection<String> permissions) {
        super(name, permissions);
        this.proxy = proxy;
    }

    @Override public void disconnect(String reason) {
        kickReason = reason;
        System.out.println(getName() + " kicked: " + reason);
        // Removes the player from the online map at once, by name, whereas the proxy drops a
        // player only when the connection closes.
        proxy.players.remove(getName());
    }
    @Override public void disconnect(BaseComponent... reason) { disconnect(text(reason)); }
    @Override public void disconnect(BaseComponent reason) { disconnect(text(reason)); }
    @Override public boolean isConnected() { return proxy.players.get(getName()) == this; }
    @Override public String getDisplayName() { return getName(); }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public String getUUID() { return uniqueId.toString().replace("-", ""); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent... message) { sendMessage(message); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent message) { sendMessage(message); }
    @Override public void sendMessage(UUID sender, BaseComponent... message) { sendMessage(message); }
    @Override public void sendMessage(UUID sender, BaseComponent message) { sendMessage(message); }

    /**
     * The new display name is ignored, and getDisplayName always gives the plain name, unlike the
     * proxy, which returns the name set here.
     */
    @Override public void setDisplayName(String name) { }
    /**
     * Connecting does nothing, and getServer gives null, unlike the proxy, which moves the player
     * to the target server.
     */
    @Override public void connect(ServerInfo target) { }
    @Override public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback) { }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { }
    @Override public void connect(ServerConnectRequest request) { }
    @Override public Server getServer() { return null; }
    @Override public int getPing() { return 0; }
    @Override public void sendData(String channel, byte[] data) { }
    @Override public PendingConnection getPendingConnection() { return null; }
    @Override public void chat(String message) { }
    @Override public ServerInfo getReconnectServer() { return null; }
    @Override public void setReconnectServer(ServerInfo server) { }
    @Override public Locale getLocale() { return Locale.ENGLISH; }
    @Override public byte getViewDistance() { return 10; }
    @Override public ChatMode getChatMode() { return ChatMode.SHOWN; }
    @Override public boolean hasChatColors() { return true; }
    @Override public SkinConfiguration getSkinParts() { return null; }
    @Override public MainHand getMainHand() { return MainHand.RIGHT; }
    @Override public void setTabHeader(BaseComponent header, BaseComponent footer) { }
    @Override public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { }
    @Override public void resetTabHeader() { }
    @Override public void sendTitle(Title title) { }
    @Override public boolean isForgeUser() { return false; }
    @Override public Map<String, String> getModList() { return Collections.emptyMap(); }
    @Override public Scoreboard getScoreboard() { return null; }
    @Override public InetSocketAddress getAddress() { return null; }
    @Override public SocketAddress getSocketAddress() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
