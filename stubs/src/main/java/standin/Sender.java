// A stand-in for the proxy: a command sender (the console, and the base of the stand-in players)
// that keeps and prints what it is sent.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public class Sender implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    public final List<String> received = new ArrayList<>();

    /** The console, which holds every permission. */
    public static final Sender CONSOLE = new Sender("console", Collections.<String>emptySet()) {
        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public Sender(String name, Collection<String> permissions) {
        this.name = name;
        this.permissions = new HashSet<>(permissions);
    }

    static String text(BaseComponent... components) {
        StringBuilder text = new StringBuilder();
        for (BaseComponent component : components) {
            text.append(component.toPlainText());
        }
        return text.toString();
    }

    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) {
        // Kept in received and printed rather than sent to a client.
        received.add(message);
        System.out.println(name + " <- " + message);
    }
    @Override public void sendMessages(String... messages) { for (String message : messages) sendMessage(message); }
    @Override public void sendMessage(BaseComponent... message) { sendMessage(text(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(text(message)); }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void setPermission(String permission, boolean value) { if (value) permissions.add(permission); else permissions.remove(permission); }
    @Override public Collection<String> getPermissions() { return permissions; }
    @Override public Collection<String> getGroups() { return Collections.emptyList(); }
    /**
     * Group changes are ignored and getGroups stays empty, unlike the proxy, where a player's
     * groups grant permissions.
     */
    @Override public void addGroups(String... groups) { }
    @Override public void removeGroups(String... groups) { }
}
