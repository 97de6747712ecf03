/*
 * Implements the maintenance toggle command and the login gate that enforces maintenance mode and
 * the slot limit. Both paths load config.yml from disk on every call, and the command writes the
 * whole file back after each change, so the file is the only state shared with the ping handler
 * and hand edits take effect without a restart. Enabling maintenance disconnects online players
 * lacking the join permission; logins during maintenance pass if the name is whitelisted or the
 * player holds that permission.
 */
package de.lorrorel.bungeedisplay;

import java.io.File;
import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class MaintenanceManager extends Command implements Listener{

	Main main;
	public MaintenanceManager(Main main){
		// Registers the command as maintenance with the alias wartung; the second argument is the
		// permission the proxy checks before calling execute.
		super("maintenance", "bungeedisplay.maintenance.command", new String[]{"wartung"});
		this.main = main;
	}
	

	@SuppressWarnings("deprecation")
	public void execute(CommandSender sender, String[] args) {
		// Players get the full command set; any other sender, such as the console, can only toggle
		// with no arguments.
		if(sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;
				if(p.hasPermission("bungeedisplay.maintenance.command")) {
					File file = new File("plugins/BungeeDisplay/config.yml");
					try {
						Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						if(args.length == 0) {
							// The stored value is a boxed Boolean, so only a boolean true matches;
							// any other stored value, even the string "true", leads to enabling.
							if(c.get("maintenance.enabled").equals(true)) {
								c.set("maintenance.enabled", false);
								// Saving before broadcasting means the ping and login handlers
								// already see the new state while messages go out.
								ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
								for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
									all.sendMessage(new TextComponent(c.getString("maintenance.disabled_message").replaceAll("&", "§")));
								}
							}else {
								c.set("maintenance.enabled", true);
								ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
								for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
									// On enabling, only the join permission spares an online
									// player; the whitelist is not consulted here.
									if(!all.hasPermission("bungeedisplay.maintenance.join"))
										all.disconnect(ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.kick_message")));
									else
										all.sendMessage(ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.enabled_message")));
								}
							}
						}else {
							// One argument or more than two falls through with no reply.
							if(args.length == 2) {
								if(args[0].equalsIgnoreCase("add")) {
									// Matching is exact and case-sensitive, so Player1 and player1
									// are separate entries.
									if(!c.getStringList("maintenance.whitelist").contains(args[1])) {
										// The stored list is copied into a new list, the name
										// appended, and the whole list written back under the same
										// key.
										ArrayList<String> Items = new ArrayList<>();
										for(String items : c.getStringList("maintenance.whitelist"))
											Items.add(items);
										Items.add(args[1]);
										c.set("maintenance.whitelist", Items);
										ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
										for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
											// Every '&' becomes '§' and each %PLAYER% becomes the
											// name; e.g. '&a%PLAYER% was added' with Steve gives
											// '§aSteve was added'.
											all.sendMessage(c.getString("maintenance.whitelist_add_message").replaceAll("&", "§").replaceAll("%PLAYER%", args[1]));
										}
									}else {
										p.sendMessage("§c"+args[1]+" §cis already on the whitelist!");
									}
								}else if(args[0].equalsIgnoreCase("remove")) {
									if(c.getStringList("maintenance.whitelist").contains(args[1])) {
										ArrayList<String> Items = new ArrayList<>();
										for(String items : c.getStringList("maintenance.whitelist"))
											Items.add(items);
										// remove(Object) drops only the first equal entry.
										Items.remove(args[1]);
										c.set("maintenance.whitelist", Items);
										ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
										for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
											all.sendMessage(c.getString("maintenance.whitelist_remove_message").replaceAll("&", "§").replaceAll("%PLAYER%", args[1]));
										}
										// Removing a name kicks that player if online, maintenance
										// is on and they lack the join permission.
										if(ProxyServer.getInstance().getPlayer(args[1]) != null && c.get("maintenance.enabled").equals(true) && !ProxyServer.getInstance().getPlayer(args[1]).hasPermission("bungeedisplay.maintenance.join")) {
											ProxyServer.getInstance().getPlayer(args[1]).disconnect(ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.kick_message")));
										}
									}else {
										p.sendMessage("§c"+args[1]+" §cisn't on the whitelist!");
									}
								}else {
									p.sendMessage("§7Use: §c/maintenance");
									p.sendMessage("§7oder: §c/maintenance [add/remove] [name]");
								}
							}
						}
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}else {
					sender.sendMessage(new TextComponent("§cYou don't have permission to do this!"));
				}
		}else {
			if(args.length == 0) {
				File file = new File("plugins/BungeeDisplay/config.yml");
				try {
					Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
					if(c.get("maintenance.enabled").equals(true)) {
						c.set("maintenance.enabled", false);
						ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
						for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
							all.sendMessage( ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.disabled_message")));
						}
						// Only the console gets this confirmation; a player who toggles sees just
						// the broadcast.
						sender.sendMessage("Maintenance work disabled!");
					}else {
						c.set("maintenance.enabled", true);
						ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, file);
						for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
							if(!all.hasPermission("bungeedisplay.maintenance.join"))
								all.disconnect( ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.kick_message")));
							else
								all.sendMessage( ChatColor.translateAlternateColorCodes('&', c.getString("maintenance.enabled_message")));
						}
						sender.sendMessage("Maintenance work enabled!");
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}else {
				sender.sendMessage(new TextComponent("You have to be a player!"));
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		
		File file = new File("plugins/BungeeDisplay/config.yml");
		try {
			Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			// During maintenance a login is refused only when the name is off the whitelist and
			// the player lacks the join permission.
			if(c.get("maintenance.enabled").equals(true)) {
				if(!c.getStringList("maintenance.whitelist").contains(p.getName())) {
					if(!p.hasPermission("bungeedisplay.maintenance.join"))
						p.disconnect(new TextComponent(c.getString("maintenance.join").replaceAll("&", "§")));
				}
			}else {
				// Outside maintenance the proxy's online count is compared with slots; with slots
				// 100, a login seen while 101 are online is kicked unless the player has
				// bungeedisplay.fulljoin, while exactly 100 passes.
				if(ProxyServer.getInstance().getOnlineCount() > c.getInt("slots")) {
					if(!p.hasPermission("bungeedisplay.fulljoin"))
						p.disconnect(new TextComponent(c.getString("full_kick").replaceAll("&", "§")));
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
