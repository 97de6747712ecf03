/*
 * Plugin entry point that registers the maintenance command, the login and ping listeners, writes
 * a default YAML config on first start and checks a public resource page for a newer release. The
 * config under plugins/BungeeDisplay is the state all classes share: the other handlers reload it
 * from disk on each event, so the keys written here are the paths they read. The update check runs
 * once at enable and sets a flag that the login handler here reads for every later login.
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

public class Main extends Plugin implements Listener{
	
	/**
	 * Set only by versionChecker; stays false when the check fails or the versions match.
	 */
	boolean notUptodate = false;
	
	public void onEnable() {
		MaintenanceManager mm = new MaintenanceManager(this);
		ProxyServer.getInstance().getPluginManager().registerCommand(this, mm);
		ProxyServer.getInstance().getPluginManager().registerListener(this, mm);
		
		MotdManager motd = new MotdManager(this);
		ProxyServer.getInstance().getPluginManager().registerListener(this, motd);
		ProxyServer.getInstance().getPluginManager().registerListener(this, this);
		
		try {
			 File folder = new File("plugins/BungeeDisplay");
			if(!folder.isDirectory())
				folder.mkdirs();
			File file = new File("plugins/BungeeDisplay/config.yml");
			// Defaults are written only when the file is absent; keys missing from an existing
			// file are never filled in.
			if(!file.exists()) {
				file.createNewFile();
				Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				// Colour codes use '&', which the readers turn into '§' before sending.
				c.set("motd.normal.line1", "&7>&8> &aYourServer.net &7| &6Change this!&r &7| &7[&c1.8-1.13.1&7] &8<&7<");
				c.set("motd.normal.line2", "&1This is a MOTD!");
				c.set("motd.maintenance.line1", "&7>&8> &aYourServer.net &7| &6Change this!&r &7| &7[&cMaintenance&7] &8<&7<");
				c.set("motd.maintenance.line2", "&c&lMAINTENANCE WORK");
				c.set("maintenance.enabled", false);
				c.set("maintenance.information", "&6This appears when you hover over the player!");
				// An empty second hover line makes the ping handler show a one-entry sample
				// instead of two.
				c.set("maintenance.information_line2", "");
				c.set("maintenance.join", "&cWe have maintenance work right now!");
				c.set("maintenance.slots_text", "&cMaintenance work");
				c.set("maintenance.kick_message", "&cWe have maintenance worknow");
				c.set("maintenance.enabled_message", "&cThe maintenance mode is enabled!");
				c.set("maintenance.disabled_message", "&cThe maintenance mode is disabled!");
				c.set("maintenance.whitelist", new ArrayList<>(Arrays.asList("Player1")));
				// %PLAYER% is replaced by the command's name argument when this is broadcast.
				c.set("maintenance.whitelist_add_message", "&a%PLAYER% was added to the whitelist!");
				c.set("maintenance.whitelist_remove_message", "&a%PLAYER% was removed from the whitelist!");
				// Serves as both the advertised maximum in ping replies and the capacity limit at
				// login.
				c.set("slots", 100);
				c.set("wrong_version_text", "&cBungeeCord 1.8-1.13.1");
				c.set("full_kick", "&cThe server is full!");
				
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		versionChecker();
	}
	
	private void versionChecker() {
	    try {
	        URL url = new URL("https://api.spigotmc.org/legacy/update.php?resource=61300");
	        try (BufferedReader urlReader = new BufferedReader(new InputStreamReader(url.openStream()))) {
	            // Compares the first response line with the description's version as plain text,
	            // so any difference counts as outdated. An empty response gives null here; the
	            // resulting exception is swallowed like a network error, leaving the flag false.
	            if (!urlReader.readLine().equals(this.getDescription().getVersion())) {
	            	notUptodate = true;
	                System.out.println("[BungeeDisplay] You're running an outdated version of the plugin! Download the new version on https://www.spigotmc.org/resources/61300");
	            }
	        }
	    } catch (Exception ex) {

	    }
	}

	@EventHandler
	public void onJoin(PostLoginEvent e) {
		// Only holders of bungeedisplay.update are told.
		if(notUptodate && e.getPlayer().hasPermission("bungeedisplay.update"))
			e.getPlayer().sendMessage("§7[§cBungeeDisplay§7] §cYou're running a old version of the plugin! Download the new version on https://www.spigotmc.org/resources/61300");
	}
}
