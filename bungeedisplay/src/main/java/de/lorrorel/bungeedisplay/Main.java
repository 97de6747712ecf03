/*
 * Sets up the proxy plugin. It registers the maintenance command and the login listeners, writes a
 * default config.yml under plugins/BungeeDisplay on first start, then runs a single update check.
 * The only state kept here is notUptodate: versionChecker sets it during onEnable, and onJoin
 * reads it on every later login. MaintenanceManager reloads the file from disk on each use, so the
 * defaults only have to exist before the first command or login arrives.
 */
package de.lorrorel.bungeedisplay;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {

    /**
     * Becomes true only when the update check completes and the fetched text differs from this
     * plugin's version.
     */
    boolean notUptodate = false;

    @Override
    public void onEnable() {
        MaintenanceManager maintenanceManager = new MaintenanceManager(this);
        ProxyServer.getInstance().getPluginManager().registerCommand(this, maintenanceManager);
        ProxyServer.getInstance().getPluginManager().registerListener(this, maintenanceManager);

        MotdManager motd = new MotdManager(this);
        ProxyServer.getInstance().getPluginManager().registerListener(this,motd);

        // Registers this class itself, so that its onJoin receives login events for the update
        // notice.
        ProxyServer.getInstance().getPluginManager().registerListener(this, this);

        try{
            File folder = new File("plugins/BungeeDisplay");
            if(!folder.isDirectory()){
                folder.mkdirs();

            }
            File file = new File("plugins/BungeeDisplay/config.yml");
            // Defaults are written only when the file is missing, so an existing file keeps its
            // contents and never gains newly added keys.
            if(!file.exists()) {
                file.createNewFile();
                // Loading the newly created empty file gives an empty configuration, which the set
                // calls below fill.
                Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
                config.set("motd.normal.line1", "&7>&8> &aYourServer.net &7| &6Change this!&r &7| &7[&c1.8-1.13.1&7] &8<&7<");
                config.set("motd.normal.line2", "&1This is a MOTD!");
                config.set("motd.maintenance.line1", "&7>&8> &aYourServer.net &7| &6Change this!&r &7| &7[&cMaintenance&7] &8<&7<");
                config.set("motd.maintenance.line2", "&c&lMAINTENANCE WORK");
                config.set("maintenance.enabled", false);
                config.set("maintenance.information", "&6This appears when you hover over the player!");
                config.set("maintenance.information_line2", "");
                config.set("maintenance.join", "&cWe have maintenance work right now!");
                config.set("maintenance.slots_text", "&cMaintenance work");
                // MaintenanceManager turns %%% into a line break, so this kick text appears as two
                // lines.
                config.set("maintenance.kick_message", "&cWe have maintenance worknow%%%&cPlease wait");
                config.set("maintenance.enabled_message", "&cThe maintenance mode is enabled!");
                config.set("maintenance.disabled_message", "&cThe maintenance mode is disabled!");
                config.set("maintenance.whitelist", new ArrayList<String>(Arrays.asList("Player1")));
                config.set("maintenance.whitelist_add_message", "&a%PLAYER% was added to the whitelist!");
                config.set("maintenance.whitelist_remove_message", "&a%PLAYER% was removed from the whitelist!");
                // Checked against the online count at login: with 100, a count of 101 or more
                // disconnects players who lack the full-join permission.
                config.set("slots", 100);
                config.set("wrong_version_text", "&cBungeeCord 1.8-1.13.1");
                config.set("full_kick", "&cThe server is full!");
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
            }
        }catch(IOException e){
            e.printStackTrace();
        }

        versionChecker();
    }

    // Compares the latest release listed on SpigotMC with the running version
    private void versionChecker(){
        // The bungeedisplay.updateurl system property can override the URL. Only the first
        // response line is read and compared for exact equality with the description version, so
        // any difference, older or newer, sets the flag. Any exception is swallowed, and the flag
        // stays false.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(System.getProperty("bungeedisplay.updateurl", "https://api.spigotmc.org/legacy/update.php?resource=61300")).openStream()))) {
            if(!in.readLine().equals(this.getDescription().getVersion())) {
                notUptodate = true;
                System.out.println("[BungeeDisplay] You're running an outdated version of the plugin! Download the new version on https://www.spigotmc.org/resources/61300");
            }
        }catch (Exception ex){
        }
    }

    @EventHandler
    public void onJoin(PostLoginEvent e){
        if(notUptodate && e.getPlayer().hasPermission("bungeedisplay.update")){
            e.getPlayer().sendMessage("§7[§cBungeeDisplay§7] §cYou're running a old version of the plugin! Download the new version on https://www.spigotmc.org/resources/61300");
        }
    }
}
