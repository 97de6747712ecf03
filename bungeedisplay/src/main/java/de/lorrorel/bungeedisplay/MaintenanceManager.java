/*
 * Provides a maintenance mode for the proxy, driven by the config.yml that Main creates. The
 * command toggles maintenance.enabled, or, when run by a player, adds and removes names on
 * maintenance.whitelist. After each change it saves the file and notifies online players. The
 * login handler reloads the same file on every PostLoginEvent. While maintenance is on, it
 * disconnects players who are neither whitelisted nor permitted; otherwise it enforces the slot
 * limit. No configuration is cached in fields, so hand edits to the file take effect on the next
 * command or login.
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

public class MaintenanceManager extends Command implements Listener {
    Main main;

    public MaintenanceManager(Main main) {
        // Registers the command as maintenance with one alias, guarded by this permission node;
        // execute checks the same node again for players.
        super("maintenance", "bungeedisplay.maintenance.command", new String[]{"wartung"});
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Players and other senders such as the console take separate branches, and only players
        // can edit the whitelist.
        if(sender instanceof ProxiedPlayer){
            ProxiedPlayer p = (ProxiedPlayer) sender;
            if(p.hasPermission("bungeedisplay.maintenance.command")) {
                File file = new File("plugins/BungeeDisplay/config.yml");
                try{
                    Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

                    // With no arguments the command toggles the mode. Only zero or two arguments
                    // are handled, and any other count from a player gets no reply.
                    if(args.length == 0){
                        // equals(true) compares against a boxed Boolean, so only a stored boolean
                        // true counts as enabled; a quoted string "true" is treated as off and
                        // gets switched on.
                        if(config.get("maintenance.enabled").equals(true)){
                            config.set("maintenance.enabled", false);
                            // The file is saved before anyone is notified, so the new state
                            // persists even if a message later throws.
                            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                            for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()){
                                all.sendMessage(new TextComponent(config.getString("maintenance.disabled_message").replaceAll("&", "§")));
                            }
                        } else {
                            config.set("maintenance.enabled", true);
                            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                            // Enabling disconnects every online player without the join
                            // permission, regardless of the whitelist; players with the permission
                            // only receive the notice.
                            for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                                if (!all.hasPermission("bungeedisplay.maintenance.join")) {
                                    // Colour codes are translated first and then each %%% becomes
                                    // a newline, so the default kick text shows as two lines.
                                    all.disconnect(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.kick_message")).replaceAll("%%%", "\n"));
                                } else {
                                    all.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.enabled_message")).replaceAll("%%%", "\n"));
                                }
                            }
                        }
                    } else if (args.length == 2) {
                        if(args[0].equalsIgnoreCase("add")){
                            // contains is case-sensitive, so "Abc" and "abc" are separate entries,
                            // and onJoin matches player names the same way.
                            if(config.getStringList("maintenance.whitelist").contains(args[1])){
                                p.sendMessage("§c"+args[1]+" §cis already on the whitelist!");
                            }else{
                                // Copies the stored list into a new one, appends the name and
                                // writes the whole list back.
                                ArrayList<String> Items = new ArrayList<>();
                                Items.addAll(config.getStringList("maintenance.whitelist"));
                                Items.add(args[1]);
                                config.set("maintenance.whitelist", Items);
                                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                                    // %PLAYER% is filled with the name exactly as typed in the
                                    // command.
                                    all.sendMessage(config.getString("maintenance.whitelist_add_message").replaceAll("&", "§").replaceAll("%PLAYER%", args[1]));
                                }
                            }
                        }else if (args[0].equalsIgnoreCase("remove")){
                            if(config.getStringList("maintenance.whitelist").contains(args[1])){
                                ArrayList<String> Items = new ArrayList<>();
                                Items.addAll(config.getStringList("maintenance.whitelist"));
                                // remove(Object) drops only the first match, so a name listed
                                // twice stays listed once.
                                Items.remove(args[1]);
                                config.set("maintenance.whitelist", Items);
                                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                                    all.sendMessage(config.getString("maintenance.whitelist_remove_message").replaceAll("&", "§").replaceAll("%PLAYER%", args[1]));
                                }

                                // The removed player is kicked if online, maintenance is enabled
                                // and they lack the join permission.
                                if(ProxyServer.getInstance().getPlayer(args[1]) != null && config.get("maintenance.enabled").equals(true) && !ProxyServer.getInstance().getPlayer(args[1]).hasPermission("bungeedisplay.maintenance.join")){
                                    ProxyServer.getInstance().getPlayer(args[1]).disconnect(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.kick_message")).replaceAll("%%%", "\n"));
                                }
                            }else{
                                p.sendMessage("§c"+args[1]+" §cisn't on the whitelist!");
                            }
                        }else{
                            // Reached when two arguments are given and the first is neither add
                            // nor remove.
                            p.sendMessage("§7Use: §c/maintenance");
                            p.sendMessage("§7oder: §c/maintenance [add/remove] [name]");
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            } else {
                sender.sendMessage(new TextComponent("§cYou don't have permission to do this!"));
            }
        }else{
            // Non-player senders skip the permission check and can only toggle. Unlike the player
            // branch, the enabled notice here does not turn %%% into line breaks.
            if(args.length == 0){
                File file = new File("plugins/BungeeDisplay/config.yml");
                try{
                    Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
                    if(config.get("maintenance.enabled").equals(true)){
                        config.set("maintenance.enabled", false);
                        ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                        for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()){
                            all.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.disabled_message")));
                        }
                        sender.sendMessage("Maintenance work disabled!");
                    } else {
                        config.set("maintenance.enabled", true);
                        ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

                        for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers()){
                            if(!all.hasPermission("bungeedisplay.maintenance.join")){
                                all.disconnect(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.kick_message")).replaceAll("%%%", "\n"));
                            }else{
                                all.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("maintenance.enabled_message")));
                            }
                        }
                        sender.sendMessage("Maintenance work enabled!");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else {
                // Any non-player call with arguments ends here.
                sender.sendMessage(new TextComponent("You have to be a player!"));
            }

        }
    }

    @EventHandler
    public void onJoin(PostLoginEvent e){
        ProxiedPlayer p = e.getPlayer();
        File file = new File("plugins/BungeeDisplay/config.yml");
        try{
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
            // During maintenance, a player stays connected if they are on the whitelist or hold
            // the join permission; failing both disconnects them with the maintenance.join text.
            if(config.get("maintenance.enabled").equals(true)){
                if(!config.getStringList("maintenance.whitelist").contains(p.getName())) {
                    if (!p.hasPermission("bungeedisplay.maintenance.join")) {
                        p.disconnect(new TextComponent(config.getString("maintenance.join").replaceAll("&", "§").replaceAll("%%%", "\n")));
                    }
                }
            } else {
                // With maintenance off, the slot limit applies. The comparison is strictly
                // greater, so with slots 100, an online count of 100 passes and 101 disconnects
                // anyone without bungeedisplay.fulljoin.
                if (ProxyServer.getInstance().getOnlineCount() > config.getInt("slots") && !p.hasPermission("bungeedisplay.fulljoin")) {
                    p.disconnect(new TextComponent(config.getString("full_kick").replaceAll("&", "§").replaceAll("%%%", "\n")));
                }
            }
        }catch(Exception ex){
            // Any exception while reading the file or its keys is only printed, and the login
            // proceeds.
            ex.printStackTrace();
        }
    }
}
