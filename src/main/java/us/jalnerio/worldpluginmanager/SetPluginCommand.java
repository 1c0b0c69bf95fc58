/*
 * Handles the /wpm command for players: help, list, reload, get, enable, disable and a two-step
 * clean reload. Each subcommand checks its own permissions, and when a check or argument count
 * fails, control drops through the later if blocks and can end at the argument error or at the
 * generic message at the end. State is shared with WorldPluginManager through its configuration,
 * as worlds.<world>.plugins.<plugin> booleans that the tab-complete filter also reads. It is also
 * shared through cleanReloadQueue, a map from player UUID string to plugin names that the clean
 * reload turns into scheduled CleanReloadRunnable tasks. Every path returns true.
 */
package us.jalnerio.worldpluginmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class SetPluginCommand implements CommandExecutor {
	/**
	 * The owning plugin, used for its configuration, its scheduler and its clean reload queue.
	 */
	WorldPluginManager pl;
	
	public SetPluginCommand(WorldPluginManager instance) {
		pl = instance;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		// Console and other non-player senders skip to the end, where no message is sent to them.
		if(sender instanceof Player) {
			Player player = (Player)sender;
			// Op, worldpm.* or worldpm.execute is needed for any subcommand, help included.
			if(player.isOp() || player.hasPermission("worldpm.*") || player.hasPermission("worldpm.execute")) {
				
				if(args != null) {
					
					if(args.length == 0) {
						// With no arguments only the help text is sent.
						String helpMessage = ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "WorldPluginManager - Created by Jordan Sample \n"
								+ "============================================= \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm "+ChatColor.RESET+"- Display This Information.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm list "+ChatColor.RESET+"- List Plugins Loaded and Configured.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm get plugin [world] "+ChatColor.RESET+"- See Configuration for Plugin. World specifies a world name.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm enable/disable plugin [world] "+ChatColor.RESET+"- Allow/Disallow a Plugin's Usage. World specifies a world name.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm reload "+ChatColor.RESET+"- Reload Configuration from Config.yml.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm clean_reload "+ChatColor.RED+""+ChatColor.BOLD+"- WARNING EXPERIMENTAL!"+ChatColor.RESET+" Queue or Confirm a Clean Reload of Plugins.\n \n"
								+ ChatColor.GREEN +""+ChatColor.BOLD+"/wpm clear_reload "+ChatColor.RESET+"- Clear Clean Reloader Queue. \n \n";
						player.sendMessage(helpMessage);
						return true;
						
					}
					if(args[0].equalsIgnoreCase("list")) {
						
						// Unlike the other subcommands, list checks only the read and wildcard
						// permissions, not op status. Without them the call falls through to the
						// later checks.
						if(player.hasPermission("worldpm.read") || player.hasPermission("worldpm.*")) {
							
							String result = ChatColor.GOLD + "[WPM] Available Plugins: ";

							boolean changed = false;

							for(Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
								
								// Only plugins whose description returns a non-null command map
								// are listed.
								if(plugin.getDescription() != null && plugin.getDescription().getCommands() != null) {
									Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
									
									if(commands != null) {
										result = result + (plugin.getName() + ", ");
										changed = true;
									}
								}
							}
							
							if(changed) {
								// Drops the trailing comma and space, so "A, B, " becomes "A, B".
								result = result.substring(0, result.length()-2);
								player.sendMessage(result);
								return true;
							}
			
							player.sendMessage(result + "None! Something might be broken...");
							return true;
							
						}
						
					}
					
					if(args[0].equalsIgnoreCase("reload")) {
						if(player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp()) {
							// The success message follows unconditionally once reloadConfiguration
							// returns.
							pl.reloadConfiguration(player);
							player.sendMessage(ChatColor.GREEN + "[WPM] Reload Complete");
							return true;
						}
					}
					
					if(args[0].equalsIgnoreCase("clear_reload")) {
						if(player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp()) {
							if(pl.cleanReloadQueue.size() < 1) {
								player.sendMessage("" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader]" + ChatColor.RESET + ChatColor.RED + "There is no reload queued!");
								return true;
							}else {
								// Replaces the whole map, which drops the entry of whichever
								// player queued the reload.
								pl.cleanReloadQueue = new HashMap<>();
								player.sendMessage("" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader]" + ChatColor.RESET + ChatColor.GREEN + "Cleared reload queue!");
								return true;
							}
						}
					}
					
					if(args[0].equalsIgnoreCase("clean_reload")) {
						if(player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp()) {
							// First call queues the plugins, a second call by the same player runs the reload
							if(pl.cleanReloadQueue.size() < 1) {
								// Names are matched case-sensitively against getName, and plugins
								// named here are never queued.
								ArrayList<String> dontReload = new ArrayList<String>(Arrays.asList("ProtocolLib", "LagAssist", "DiscordSRV", "ViaVersion", "ViaBackwards", "Votifier", "ProtocolSupport", "PlaceholderAPI", "WorldPluginManager", "dynmap"));
								ArrayList<String> pluginsToReload = new ArrayList<String>();
								
								for(Plugin bukkitPlugin : Bukkit.getPluginManager().getPlugins()) {
									if(!dontReload.contains(bukkitPlugin.getName())) {
										// A plugin is queued only if its description returns a
										// non-null command map.
										Map<String, Map<String, Object>> pCmds = bukkitPlugin.getDescription().getCommands();
									    if (pCmds != null) {
									        pluginsToReload.add(bukkitPlugin.getName());
									    }
									}
								}
								
								// Entries are added only while the map is empty, so it holds at
								// most one player's entry at a time.
								pl.cleanReloadQueue.put(player.getUniqueId().toString(), pluginsToReload);
								player.sendMessage("" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader]" + ChatColor.RESET + ChatColor.RED + "WARNING!!! This is an extremely experiemental feature. Please type the command again to run the clean reloader.");
								String toSend = "" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader]" + " " + "Queued Plugins For Reload: " + ChatColor.RESET;
								for(String plug : pluginsToReload) {
									toSend = toSend + plug + ", ";
								}
								// Cuts the trailing comma and space. With nothing queued, the cut
								// removes the two characters of the color reset code instead.
								player.sendMessage(toSend.substring(0, toSend.length()-2));
								return true;
							}else {
								// Only the player who queued the reload can run it. Anyone else
								// gets the message below.
								if(pl.cleanReloadQueue.containsKey(player.getUniqueId().toString())) {
									
									for(String pluginQ : pl.cleanReloadQueue.get(player.getUniqueId().toString())) {
										// Each plugin gets its own task, all with the same 10-tick
										// delay, which is half a second at 20 ticks per second.
										// Each task looks the plugin up again when it runs.
										pl.getServer().getScheduler().scheduleSyncDelayedTask(pl, new CleanReloadRunnable(pluginQ), 10L);
									}
									
									// This is scheduled with no delay, so the confirmation runs as
									// soon as possible, ahead of the delayed reloads.
									pl.getServer().getScheduler().scheduleSyncDelayedTask(pl, new Runnable() {
									    @Override
									    public void run() {
									    	player.sendMessage("" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader] " + ChatColor.RESET + ChatColor.GREEN + "Reload Initiated and Call Complete!");
									    }
									});
									return true;
									
								}else {
									player.sendMessage("" + ChatColor.BOLD + ChatColor.LIGHT_PURPLE + "[WMP Clean Reloader]" + ChatColor.RESET + ChatColor.RED + "There is a reload queued already! Use /wmp clearreload to reset the queue!");
									return true;
								}
							}
						}
					}
					
					if(args[0].equalsIgnoreCase("get")) {
						if(player.hasPermission("worldpm.read") || player.hasPermission("worldpm.*") || player.isOp()) {
							// Two arguments check the plugin in every loaded world. The name must
							// equal a plugin's name ignoring case, and each world adds one Allowed
							// or Disallowed line.
							if(args.length == 2) {
								String state = "";
								for(Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
									for(World world: Bukkit.getServer().getWorlds()) {
										if(plugin.getDescription() != null && plugin.getDescription().getCommands() != null) {
											Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
											
											if(commands != null && args[1].equalsIgnoreCase(plugin.getName())) {
												// A missing path without a default reads as false,
												// so a plugin absent from a world's section shows as
												// Disallowed.
												boolean plState = pl.getConfig().getBoolean("worlds." + world.getName() + ".plugins." + plugin.getName());
												
												if(plState) {
													state = state + "\n" + ChatColor.BOLD + "" + ChatColor.GREEN + "Allowed " + ChatColor.RESET + "in world: " + world.getName();
												}else {
													state = state + "\n" + ChatColor.BOLD +""+ ChatColor.RED + "Disallowed " + ChatColor.RESET + "in world: " + world.getName();
												}
											}
										}
									}
								}
								
								if(state != "") {
									player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] Plugin State For: " + ChatColor.RESET + args[1] + state);
									return true;
								}else {
									player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Plugin: " + args[1] + ", could not be found!");
									return true;
								}
							}else if(args.length == 3) {
								String state = "";
								for(Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
										if(plugin.getDescription() != null && plugin.getDescription().getCommands() != null) {
											Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
											
											// With a world given, the trimmed name matches as a
											// case-sensitive substring, so several plugins can
											// each add a line. For example, typing Foo matches
											// both Foo and FooBar.
											if(commands != null && plugin.getName().contains(args[1].trim())) {
												World targetWorld = Bukkit.getWorld(args[2]);
												// The world that was found must also match the typed
												// name ignoring case.
												if(targetWorld != null && targetWorld.getName().equalsIgnoreCase(args[2])) {
													// The config path uses the world's own spelling, not
													// the name as typed.
													boolean plState = pl.getConfig().getBoolean("worlds." + targetWorld.getName() + ".plugins." + plugin.getName());
													
													if(plState) {
														state = state + "\n" + ChatColor.BOLD + "" + ChatColor.GREEN + "Allowed " + ChatColor.RESET + "in world: " + args[2];
													}else {
														state = state + "\n" + ChatColor.BOLD +""+ ChatColor.RED + "Disallowed " + ChatColor.RESET + "in world: " + args[2];
													}
												}
											}
										}
								}
								
								if(state != "") {
									player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] Plugin State For: " + ChatColor.RESET + args[1] + state);
									return true;
								}else {
									player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "World or Plugin could not be found!");
									return true;
								}
							}else {
								// Any other argument count, including get alone, ends here.
								player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Incorrect amount of arguments! Usage: /wpm get plugin [world_name]");
								return true;
							}
						}
					}
					
					// Because && binds tighter than ||, this fires in two cases: enable with an
					// argument count other than 2 or 3, or any subcommand reaching here from a
					// player who lacks write, wildcard and op. Example: a player with only
					// worldpm.execute who types /wpm list without read rights gets this error.
					if((args[0].equalsIgnoreCase("enable")) &&
							(args.length != 2 && args.length != 3)
							|| !player.hasPermission("worldpm.write") && !player.hasPermission("worldpm.*") && !player.isOp()) {
						player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Specify a plugin or use /wpm list to see all plugins available!");
						return true;
					}
					
					
					

						// Enables the plugin in each world whose plugins section already holds the
						// key, saving after each change.
						if(args[0].equalsIgnoreCase("enable") && (args.length == 2) && (player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp())) {
							
							boolean setAtLeastOne = false;
							for(World world : Bukkit.getWorlds()) {
								// A world without a worlds.<name>.plugins section is skipped.
								ConfigurationSection originalValue = pl.getConfig().getConfigurationSection("worlds." + world.getName() + ".plugins");
								
								if(originalValue != null && originalValue.contains(args[1])) {
									pl.getConfig().set("worlds." + world.getName() + ".plugins." + args[1], true);
									pl.saveConfig();
									setAtLeastOne = true;
								}
							}
							
							if(setAtLeastOne) {
								// args[0] plus d forms the verb, so ENABLE as typed prints
								// ENABLEd. The text says all worlds even when only some sections
								// held the key.
								player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] " + ChatColor.RESET + "Set " + args[1] + " to " + args[0] + "d in all worlds.");
								return true;
							}else {
								player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Plugin could not be found!");
								return true;
							}
						}
						
						// Works like the enable branch above but writes false.
						if(args[0].equalsIgnoreCase("disable") && (args.length == 2) && (player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp())) {
							
							boolean setAtLeastOne = false;
							for(World world : Bukkit.getWorlds()) {
								ConfigurationSection originalValue = pl.getConfig().getConfigurationSection("worlds." + world.getName() + ".plugins");
								
								if(originalValue != null && originalValue.contains(args[1])) {
									pl.getConfig().set("worlds." + world.getName() + ".plugins." + args[1], false);
									pl.saveConfig();
									setAtLeastOne = true;
								}
							}
							
							if(setAtLeastOne) {
								player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] " + ChatColor.RESET + "Set " + args[1] + " to " + args[0] + "d in all worlds.");
								return true;
							}else {
								player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Plugin could not be found!");
								return true;
							}
						}
						
						
						// The world is found by a case-insensitive match. If none matches, this
						// falls through to the generic message at the end.
						if(args[0].equalsIgnoreCase("enable") && args.length == 3) {
							if(player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp()) {
								boolean worldIsReal = false;

								// The world check ignores case. The config path below uses the
								// world's own spelling.
								for(World world : Bukkit.getWorlds()) {
									if(world.getName().equalsIgnoreCase(args[2])) {
										worldIsReal = true;
										args[2] = world.getName();
									}
								}

								if(worldIsReal) {
									ConfigurationSection originalValue = pl.getConfig().getConfigurationSection("worlds." + args[2] + ".plugins");
									
									// Only an existing key is changed. A plugin missing from this
									// world's section stays absent and is reported as not found.
									if(originalValue != null && originalValue.contains(args[1])) {
										pl.getConfig().set("worlds." + args[2] + ".plugins." + args[1], true);
										pl.saveConfig();
									} else {
										player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Plugin could not be found!");
										return true;
									}

									player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] " + ChatColor.RED + "Allowed " + ChatColor.RESET + args[1] + " in world: " + args[2]);
									return true;
								}
							}
						}
						
						// Mirrors the single-world enable above, writing false.
						if(args[0].equalsIgnoreCase("disable") && args.length == 3) {
							if(player.hasPermission("worldpm.write") || player.hasPermission("worldpm.*") || player.isOp()) {
								boolean worldIsReal = false;

								for(World world : Bukkit.getWorlds()) {
									if(world.getName().equalsIgnoreCase(args[2])) {
										worldIsReal = true;
										args[2] = world.getName();
									}
								}

								if(worldIsReal) {
									ConfigurationSection originalValue = pl.getConfig().getConfigurationSection("worlds." + args[2] + ".plugins");
									
									if(originalValue != null && originalValue.contains(args[1])) {
										pl.getConfig().set("worlds." + args[2] + ".plugins." + args[1], false);
										pl.saveConfig();
									} else {
										player.sendMessage(ChatColor.BOLD + "" + ChatColor.RED + "[WPM] ERROR: " + ChatColor.RESET + ChatColor.RED + "Plugin could not be found!");
										return true;
									}

									player.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] " + ChatColor.RED + "Disallowed " + ChatColor.RESET + args[1] + " in world: " + args[2]);
									return true;
								}
							}
						}
					
				}
				
				
				
			}
		}
		
		// Reached by non-players, by players without the base rights, and by any subcommand that
		// no branch answered. Only players get this message, and true is still returned, so the
		// server does not add its own usage text.
		if(sender instanceof Player) {
			sender.sendMessage(ChatColor.BOLD + "" + ChatColor.LIGHT_PURPLE + "[WPM] " + ChatColor.RED + "Unknown Command or Insufficient Permissions.");
		}
		return true;
	}

}
