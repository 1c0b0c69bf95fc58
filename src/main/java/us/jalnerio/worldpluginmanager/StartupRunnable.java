/*
 * Builds a map from each plugin name to its command names and stores it in plugin.pluginCommands,
 * where the tab completer reads it. The map is built from two sources: server help topics that
 * resolve to a plugin command, and every plugin's declared commands. When config.yml is absent, it
 * writes defaults that enable every such plugin in every loaded world with an empty override list.
 * Otherwise it reloads the config, adds entries for plugins a world lacks, and deletes entries
 * naming plugins that are no longer installed. It runs as a scheduled sync task, both from
 * onEnable and from reloadConfiguration.
 */
package us.jalnerio.worldpluginmanager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;

public class StartupRunnable implements Runnable {
	
	/**
	 * The owning plugin; run reads and replaces its config and pluginCommands fields.
	 */
	WorldPluginManager plugin = null;
	
	public StartupRunnable(WorldPluginManager pl) {
		plugin = pl;
	}
	
	@Override
	public void run() {
		
		// Whether config.yml exists in the data folder picks the branch: first-run defaults, or
		// reconciling an existing file.
		final File configFile = new File(plugin.getDataFolder(), "config.yml");

		if (configFile.exists() == false) {
			HashMap<String, ArrayList<String>> commandMap = new HashMap<String, ArrayList<String>>();
			//adding plugin commands
			for (HelpTopic ht : Bukkit.getServer().getHelpMap().getHelpTopics()) {
				// Help topics whose name does not resolve to a PluginCommand with a named plugin
				// are skipped, so only plugin-owned commands enter the map.
				PluginCommand pluginCmd = Bukkit.getPluginCommand(ht.getName());
				if (pluginCmd != null) {
					Plugin pl = pluginCmd.getPlugin();
					if (pl != null) {
						String pluginName = pl.getName();
						if (pluginName != null) {
							if (commandMap.containsKey(pluginName)) {
								ArrayList<String> priorCommands = commandMap.get(pluginName);
								priorCommands.add(ht.getName());
								commandMap.put(pluginName, priorCommands);
							} else {
								ArrayList<String> newCommandArray = new ArrayList<String>();
								newCommandArray.add(ht.getName());
								commandMap.put(pluginName, newCommandArray);
							}
						}
					}
				}
			}
			//adding specified commands, just in case
			for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
				// This second pass adds each plugin's declared commands even if the help map
				// already supplied them, so a list can hold a name twice, e.g. ["home", "home"].
				if (pl.getDescription() != null && pl.getDescription().getCommands() != null) {
					for (Entry<String, Map<String, Object>> cmd : pl.getDescription().getCommands().entrySet()) {
						if (commandMap.containsKey(pl.getName())) {
							ArrayList<String> priorCommands = commandMap.get(pl.getName());
							priorCommands.add(cmd.getKey());
						} else {
							ArrayList<String> newCommandArray = new ArrayList<String>();
							newCommandArray.add(cmd.getKey());
							commandMap.put(pl.getName(), newCommandArray);
						}
					}
				}
			}
			
			// Replaces the shared map as a whole, dropping the one from any earlier run.
			plugin.pluginCommands = commandMap;
			
			// Worlds come from Bukkit.getWorlds() when the task runs, so a world loaded later gets
			// no entries until the next run.
			final List<String> worldNames = new ArrayList<String>();
			for (final World world : Bukkit.getWorlds()) {
				worldNames.add(world.getName());
			}
			
			plugin.config.addDefault("worlds", worldNames);
			for (final Entry<String, ArrayList<String>> ent : plugin.pluginCommands.entrySet()) {
				for (final String worldName : worldNames) {
					// Each plugin starts enabled in each world, with an empty override list; e.g.
					// 2 plugins and 3 worlds give 6 flags and 6 lists.
					plugin.config.addDefault("worlds." + worldName + ".plugins." + ent.getKey(), true);
					plugin.config.set("worlds." + worldName + ".overrides." + ent.getKey(), new ArrayList<String>());
				}
			}

			// Without copyDefaults(true), saveConfig would write only the set override lists, not
			// the addDefault plugin flags.
			plugin.config.options().copyDefaults(true);
			plugin.saveConfig();
		} else {
			// Takes the config loaded from the file, so the tab completer's plugin.config matches
			// what the listener reads through getConfig.
			plugin.config = plugin.getConfig();
			List<String> newPluginsAnnounced = new ArrayList<String>();
			// Declared outside the world loop, so it collects names from all worlds and decides
			// the final message.
			final List<String> removedPlugins = new ArrayList<String>();
			
			// Same two-pass command collection as the first-run branch.
			HashMap<String, ArrayList<String>> commandMap = new HashMap<String, ArrayList<String>>();
			//adding plugin commands
			for (HelpTopic ht : Bukkit.getServer().getHelpMap().getHelpTopics()) {
				PluginCommand pluginCmd = Bukkit.getPluginCommand(ht.getName());
				if (pluginCmd != null) {
					Plugin pl = pluginCmd.getPlugin();
					if (pl != null) {
						String pluginName = pl.getName();
						if (pluginName != null) {
							if (commandMap.containsKey(pluginName)) {
								ArrayList<String> priorCommands = commandMap.get(pluginName);
								priorCommands.add(ht.getName());
								commandMap.put(pluginName, priorCommands);
							} else {
								ArrayList<String> newCommandArray = new ArrayList<String>();
								newCommandArray.add(ht.getName());
								commandMap.put(pluginName, newCommandArray);
							}
						}
					}
				}
			}
			//adding specified commands, just in case
			for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
				if (pl.getDescription() != null && pl.getDescription().getCommands() != null) {
					for (Entry<String, Map<String, Object>> cmd : pl.getDescription().getCommands().entrySet()) {
						if (commandMap.containsKey(pl.getName())) {
							ArrayList<String> priorCommands = commandMap.get(pl.getName());
							priorCommands.add(cmd.getKey());
						} else {
							ArrayList<String> newCommandArray = new ArrayList<String>();
							newCommandArray.add(cmd.getKey());
							commandMap.put(pl.getName(), newCommandArray);
						}
					}
				}
			}
			
			plugin.pluginCommands = commandMap;
			

			for (final World world : Bukkit.getWorlds()) {
				ConfigurationSection worldPlugins = plugin.config.getConfigurationSection("worlds."+world.getName()+".plugins");
				// A world with no plugins section, such as one created after the file was written,
				// gets an empty section so the key checks below work.
				if (worldPlugins == null) {
					worldPlugins = plugin.config.createSection("worlds."+world.getName()+".plugins");
				}
				for (Plugin pl : Bukkit.getServer().getPluginManager().getPlugins()) {
					// getKeys(false) lists only direct children, the plugin names; only a plugin
					// missing here and declaring a command map is added.
					if (!worldPlugins.getKeys(false).contains(pl.getName())) {
						if (pl.getDescription() != null) {
							if (pl.getDescription().getCommands() != null) {
								// Checks the printed list text so each new name is logged once,
								// even when several worlds lack it.
								if (!newPluginsAnnounced.toString().contains(pl.getName())) {
									newPluginsAnnounced.add(pl.getName());
								}
								final ArrayList<String> commandList = new ArrayList<String>();
								final Map<String, Map<String, Object>> commands = pl.getDescription().getCommands();
								if (commands != null) {
									for (Entry<String, Map<String, Object>> entry : commands.entrySet()) {
										commandList.add(entry.getKey());
									}
									// Replaces this plugin's entry with only its declared
									// commands, dropping those found through help topics.
									plugin.pluginCommands.put(pl.getName(), commandList);
									// A newly seen plugin is enabled in this world with an empty
									// override list, and the file is saved at once.
									plugin.config.set("worlds."+world.getName()+".plugins."+pl.getName(), true);
									plugin.config.set("worlds." + world.getName() + ".overrides." + pl.getName(), new ArrayList<String>());
									plugin.saveConfig();
								}
							}
						}
					}
				}
				
				List<String> allPluginNames = new ArrayList<String>();
				for (final Plugin plug : Bukkit.getServer().getPluginManager().getPlugins()) {
					allPluginNames.add(plug.getName());
				}
				
				//collect configured plugins that are no longer installed
				for (final String pluginName : worldPlugins.getKeys(false)) {
					// List.contains matches case-sensitively, so a configured key that differs
					// only in case counts as removed.
					if (!allPluginNames.contains(pluginName)) {
						removedPlugins.add(pluginName);
					}
				}
				
				//remove from world configuration
				if (removedPlugins != null && removedPlugins.size() >= 1) {
					for (final String pl : removedPlugins) {
						// Setting a path to null removes that key from the Bukkit configuration.
						plugin.config.set("worlds."+world.getName()+".plugins." + pl, null);
						plugin.saveConfig();
					}
				}
				
			}
			
			// Logging waits until every world has been processed.
			for (final String newPlug : newPluginsAnnounced) {
				System.out.println("[WPM] Found New Plugin: "+newPlug);
			}
			if (removedPlugins != null && removedPlugins.size() >= 1) {
				System.out.println("[WPM] Some plugins were found in the config that are not installed anymore! They have been removed.");
			}
		}
	}

}
