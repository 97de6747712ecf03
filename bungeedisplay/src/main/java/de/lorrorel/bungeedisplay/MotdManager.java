/*
 * Rewrites each ping reply from config.yml, reloading the file every ping so the maintenance flag
 * set by the command shows at once. In maintenance mode the version field carries a text label,
 * the hover sample holds one or two configured lines and the online count equals that number of
 * lines; otherwise the configured slot count and the real online count are reported. Both branches
 * build a two-line description from the matching motd section.
 */
package de.lorrorel.bungeedisplay;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

@SuppressWarnings("deprecation")
public class MotdManager implements Listener{

	Main main;
	public MotdManager(Main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPing(ProxyPingEvent e) {
		// The existing response objects are changed in place and then set back on the ping.
		ServerPing ping = e.getResponse();
		ServerPing.Players players = ping.getPlayers();
		ServerPing.Protocol version = ping.getVersion();
		File file = new File("plugins/BungeeDisplay/config.yml");
		try {
			Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			if(c.get("maintenance.enabled").equals(true)) {
				version.setName(c.getString("maintenance.slots_text").replaceAll("&", "§"));
				// Replaces the reported protocol number with the fixed value 2 while the version
				// name shows the maintenance label.
				version.setProtocol(2);
				// An empty second line selects a one-entry sample; e.g. information '&6Info' with
				// an empty line2 yields one entry '§6Info' and online 1.
				if(c.getString("maintenance.information_line2").equals("")) {
					// Each entry gets a random UUID, as the entries carry text rather than real
					// players.
					players.setSample(new ServerPing.PlayerInfo[] {new ServerPing.PlayerInfo(c.getString("maintenance.information").replaceAll("&", "§"), UUID.randomUUID())});
					players.setOnline(1);
				}else {
					players.setSample(new ServerPing.PlayerInfo[] {new ServerPing.PlayerInfo(c.getString("maintenance.information").replaceAll("&", "§"), UUID.randomUUID()), new ServerPing.PlayerInfo(c.getString("maintenance.information_line2").replaceAll("&", "§"), UUID.randomUUID())});
					players.setOnline(2);
				}
				ping.setPlayers(players);
				ping.setVersion(version);
				// The two lines are joined with a newline into one text component.
				ping.setDescriptionComponent(new TextComponent(c.getString("motd.maintenance.line1").replaceAll("&", "§")+"\n"+c.getString("motd.maintenance.line2").replaceAll("&", "§")));
			}else {
				version.setName(c.getString("wrong_version_text").replaceAll("&", "§"));
				version.setProtocol(version.getProtocol());
				// Only the maximum comes from config; the online value is the proxy's actual
				// count.
				players.setMax(c.getInt("slots"));
				players.setOnline(ProxyServer.getInstance().getOnlineCount());
				ping.setPlayers(players);
				ping.setVersion(version);
				ping.setDescriptionComponent(new TextComponent(c.getString("motd.normal.line1").replaceAll("&", "§")+"\n"+c.getString("motd.normal.line2").replaceAll("&", "§")));
			}
		}catch(IOException e1) {
			e1.printStackTrace();
		}
	}
}
