// Tests of the plug-in's jobs, run on the stand-in for the proxy.
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.Before;
import org.junit.Test;

/** The plug-in's jobs, with its built jar enabled on the stand-in proxy in target/test-run. */
public class BungeeDisplayTest {
    private static final String VERSION = System.getProperty("bungeedisplay.version");
    private static final String KICK = "§cWe have maintenance worknow\n§cPlease wait";
    private final File plugins = new File("plugins");
    private final File configFile = new File("plugins/BungeeDisplay/config.yml");

    @Before
    public void freshPluginsFolder() throws IOException {
        File data = new File(plugins, "BungeeDisplay");
        data.mkdirs();
        for (File file : data.listFiles()) {
            Files.delete(file.toPath());
        }
        Files.copy(new File(System.getProperty("bungeedisplay.jar")).toPath(), new File(plugins, "BungeeDisplay.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Sender.CONSOLE.received.clear();
    }

    private StandInProxy enable(String latestVersion) throws IOException {
        File latest = new File("latest-version.txt");
        Files.write(latest.toPath(), (latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("bungeedisplay.updateurl", latest.toURI().toString());
        return StandInProxy.start(plugins);
    }

    private Configuration config() throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
    }

    private void set(String key, Object value) throws IOException {
        Configuration config = config();
        config.set(key, value);
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, configFile);
    }

    @Test
    public void enableWritesTheDefaultConfigOnlyWhenItIsMissing() throws IOException {
        enable(VERSION);
        assertEquals(false, config().get("maintenance.enabled"));
        assertEquals(100, config().getInt("slots"));
        assertEquals(Collections.singletonList("Player1"), config().getStringList("maintenance.whitelist"));

        Files.write(configFile.toPath(), "slots: 5\n".getBytes(StandardCharsets.UTF_8));
        enable(VERSION);
        assertEquals("slots: 5\n", new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateNoticeReachesOnlyHoldersAndOnlyWhenTheVersionDiffers() throws IOException {
        StandInProxy proxy = enable(VERSION + ".1");
        Player staff = proxy.join("Staff", "bungeedisplay.update");
        Player guest = proxy.join("Guest");
        assertEquals(1, staff.received.size());
        assertTrue(staff.received.get(0).contains("old version of the plugin"));
        assertTrue(guest.received.isEmpty());

        proxy = enable(VERSION);
        assertTrue(proxy.join("Staff", "bungeedisplay.update").received.isEmpty());
    }

    @Test
    public void playerTogglesMaintenanceUnderBothNames() throws IOException {
        StandInProxy proxy = enable(VERSION);
        Player admin = proxy.join("Admin", "bungeedisplay.maintenance.command", "bungeedisplay.maintenance.join");
        Player guest = proxy.join("Guest");

        proxy.type(admin, "maintenance");
        assertEquals(true, config().get("maintenance.enabled"));
        assertEquals(KICK, guest.kickReason);
        assertEquals(Arrays.asList("§cThe maintenance mode is enabled!"), admin.received);

        Player late = proxy.join("Late", "bungeedisplay.maintenance.join");
        proxy.type(admin, "maintenance");
        assertEquals(false, config().get("maintenance.enabled"));
        assertEquals("§cThe maintenance mode is disabled!", admin.received.get(1));
        assertEquals(Arrays.asList("§cThe maintenance mode is disabled!"), late.received);

        proxy.type(admin, "wartung");
        assertEquals(true, config().get("maintenance.enabled"));
    }

    @Test
    public void consoleOnlyTogglesMaintenance() throws IOException {
        StandInProxy proxy = enable(VERSION);
        Player guest = proxy.join("Guest");
        proxy.type(Sender.CONSOLE, "maintenance");
        assertEquals(true, config().get("maintenance.enabled"));
        assertEquals(KICK, guest.kickReason);
        proxy.type(Sender.CONSOLE, "maintenance");
        assertEquals(false, config().get("maintenance.enabled"));
        proxy.type(Sender.CONSOLE, "maintenance add Steve");
        assertEquals(Arrays.asList("Maintenance work enabled!", "Maintenance work disabled!", "You have to be a player!"), Sender.CONSOLE.received);
        assertEquals(Collections.singletonList("Player1"), config().getStringList("maintenance.whitelist"));
    }

    @Test
    public void whitelistAddAndRemove() throws IOException {
        StandInProxy proxy = enable(VERSION);
        Player admin = proxy.join("Admin", "bungeedisplay.maintenance.command");
        proxy.type(admin, "maintenance add Steve");
        assertEquals(Arrays.asList("Player1", "Steve"), config().getStringList("maintenance.whitelist"));
        Player steve = proxy.join("Steve");
        proxy.type(admin, "maintenance remove Steve");
        assertEquals(Arrays.asList("Player1"), config().getStringList("maintenance.whitelist"));
        assertEquals(Arrays.asList("§aSteve was removed from the whitelist!"), steve.received);
        assertNull(steve.kickReason);

        proxy.type(admin, "maintenance add Player1");
        proxy.type(admin, "maintenance remove Nobody");
        proxy.type(admin, "maintenance on off");
        assertEquals(Arrays.asList("§aSteve was added to the whitelist!", "§aSteve was removed from the whitelist!",
                "§cPlayer1 §cis already on the whitelist!", "§cNobody §cisn't on the whitelist!",
                "§7Use: §c/maintenance", "§7oder: §c/maintenance [add/remove] [name]"), admin.received);

        set("maintenance.enabled", true);
        Player staff = proxy.join("Staff", "bungeedisplay.maintenance.join");
        proxy.type(admin, "maintenance add Staff");
        proxy.type(admin, "maintenance remove Staff");
        assertNull(staff.kickReason);
        Player player1 = proxy.join("Player1");
        proxy.type(admin, "maintenance remove Player1");
        assertEquals(KICK, player1.kickReason);
    }

    @Test
    public void loginGateForMaintenanceAndSlots() throws IOException {
        StandInProxy proxy = enable(VERSION);
        set("maintenance.enabled", true);
        assertNull(proxy.join("Player1").kickReason);
        assertNull(proxy.join("Staff", "bungeedisplay.maintenance.join").kickReason);
        assertEquals("§cWe have maintenance work right now!", proxy.join("Guest").kickReason);

        set("maintenance.enabled", false);
        set("slots", 3);
        assertNull(proxy.join("Third").kickReason);
        assertEquals("§cThe server is full!", proxy.join("Fourth").kickReason);
        assertNull(proxy.join("Vip", "bungeedisplay.fulljoin").kickReason);
    }

    @Test
    public void serverListPing() throws IOException {
        StandInProxy proxy = enable(VERSION);
        proxy.join("Guest");
        proxy.join("Other");
        ServerPing ping = proxy.ping();
        assertEquals("§cBungeeCord 1.8-1.13.1", ping.getVersion().getName());
        assertEquals(proxy.getProtocolVersion(), ping.getVersion().getProtocol());
        assertEquals(100, ping.getPlayers().getMax());
        assertEquals(2, ping.getPlayers().getOnline());
        assertEquals("§7>§8> §aYourServer.net §7| §6Change this!§r §7| §7[§c1.8-1.13.1§7] §8<§7<\n§1This is a MOTD!", Sender.text(ping.getDescriptionComponent()));

        set("maintenance.enabled", true);
        ping = proxy.ping();
        assertEquals("§cMaintenance work", ping.getVersion().getName());
        assertEquals(2, ping.getVersion().getProtocol());
        assertEquals(1, ping.getPlayers().getOnline());
        assertEquals("§6This appears when you hover over the player!", ping.getPlayers().getSample()[0].getName());
        assertEquals("§7>§8> §aYourServer.net §7| §6Change this!§r §7| §7[§cMaintenance§7] §8<§7<\n§c§lMAINTENANCE WORK", Sender.text(ping.getDescriptionComponent()));

        set("maintenance.information_line2", "&eSecond");
        ping = proxy.ping();
        assertEquals(2, ping.getPlayers().getOnline());
        assertArrayEquals(new String[] {"§6This appears when you hover over the player!", "§eSecond"},
                Arrays.stream(ping.getPlayers().getSample()).map(ServerPing.PlayerInfo::getName).toArray());
    }
}
