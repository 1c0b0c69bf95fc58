/*
 * Blocks a non-op player's command when the plugin owning it is disabled in the player's current
 * world, unless that world's override list for the plugin names the typed label. Each event reads
 * the boolean worlds.<world>.plugins.<plugin> and the list worlds.<world>.overrides.<plugin>
 * through getConfig. Commands that do not resolve to a plugin command are left untouched.
 */
package us.jalnerio.worldpluginmanager;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class WPMCommandListener implements Listener {
	
	WorldPluginManager plugin;
	
	public WPMCommandListener(WorldPluginManager instance) {
		plugin = instance;
	}
	
	/**
	 * HIGHEST runs after the lower priorities. A command that one of them cancelled is skipped, so it
	 * stays cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onCommand(PlayerCommandPreprocessEvent event) {
		if (event.getPlayer() instanceof Player) {
			final Player p = event.getPlayer();
			// Drops the leading slash and splits off the arguments: "/home set a" gives label[0] =
			// "home".
			String[] label = event.getMessage().substring(1).split(" ", 2);

			if (label != null && label.length >= 1) {
				if (p.isOp()) {
					// Ops always pass this plugin's world check.
					event.setCancelled(false);
				} else {
					final String playerWorldName = p.getWorld().getName();

					// A null result means no plugin owns the label, so the event passes unchanged.
					PluginCommand cmd = Bukkit.getServer().getPluginCommand(label[0]);
					
					if (cmd != null) {
						final Plugin possBlockerPlugin = cmd.getPlugin();
						// Bukkit's getBoolean returns false for a missing path, so a plugin with
						// no entry for this world is blocked.
						if (plugin.getConfig().getBoolean("worlds." + playerWorldName + ".plugins." + possBlockerPlugin.getName())) {
							event.setCancelled(false);
						} else {
							List<String> overrides = plugin.getConfig().getStringList("worlds." + playerWorldName + ".overrides." + possBlockerPlugin.getName());
							if (overrides != null) {
								if (overrides.size() > 0) {
									boolean overridden = false;
									for (String override : overrides) {
										if (override == "" && override.length() <= 1) {
											continue;
										}
										// Matching ignores case, so an override "Home" lets
										// "/HOME" through; an alias passes only if it is listed
										// itself.
										if (label[0].equalsIgnoreCase(override)) {
											overridden = true;
										}
									}
									if (overridden) {
										event.setCancelled(false);
									} else {
										p.sendMessage(""+ChatColor.LIGHT_PURPLE+ChatColor.BOLD+"[WPM] "+ChatColor.RESET+ChatColor.RED+"That plugin's commands are disabled in this world.");
										// Each of the three denial branches sends the same message
										// and cancels.
										event.setCancelled(true);
									}
								} else {
									p.sendMessage(""+ChatColor.LIGHT_PURPLE+ChatColor.BOLD+"[WPM] "+ChatColor.RESET+ChatColor.RED+"That plugin's commands are disabled in this world.");
									event.setCancelled(true);
								}
							} else {
								p.sendMessage(""+ChatColor.LIGHT_PURPLE+ChatColor.BOLD+"[WPM] "+ChatColor.RESET+ChatColor.RED+"That plugin's commands are disabled in this world.");
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
		
	}
}
