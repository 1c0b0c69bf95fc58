/*
 * Supplies tab completions for /wpm to players who hold worldpm.* or worldpm.execute, or who are
 * ops. The argument position picks the list: subcommands for the first word, plugin names from
 * pluginCommands for the second, and loaded world names for the third. Each list is filtered by a
 * case-insensitive prefix. When no branch applies it returns null, which leaves Bukkit to its
 * default completion.
 */
package us.jalnerio.worldpluginmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class WPMTabCompleter implements TabCompleter {

	WorldPluginManager plugin;
	
	public WPMTabCompleter(WorldPluginManager instance) {
		plugin = instance;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {

		if( (sender instanceof Player) ) {
			if (sender.hasPermission("worldpm.*") || sender.hasPermission("worldpm.execute") || sender.isOp()) {
				/*
				 * /wpm list
				 * /wpm get <plugin> <world>
				 * /wpm enable <plugin> <world>
				 * /wpm disable <plugin> <world>
				 * /wpm reload
				 * (admin) /wpm clean_reload
				 * (admin) /wpm clear_reload
				 */
				final Player player = (Player)sender;
				// Covers the first word, e.g. "/wpm en" gives args ["en"] and returns ["enable"].
				if(cmd.getName().equalsIgnoreCase("wpm") && args.length <= 1) {
					String choices[] = {"list", "get", "enable", "disable", "reload"};
					List<String> newList = new ArrayList<String>();
					for (String choice : choices) {
						newList.add(choice);
					}
					// The two reload variants appear only with worldpm.*, the permission spelled
					// worldpm.experiemental, or op.
					if(sender.hasPermission("worldpm.*") || sender.hasPermission("worldpm.experiemental") || sender.isOp()) {
						newList.add("clean_reload");
						newList.add("clear_reload");
					}
					List<String> finalParse = new ArrayList<String>();
					for (String item : newList) {
						// Both sides are lowercased, so "EN" still matches "enable".
						if(item.toLowerCase().startsWith(args[0].toLowerCase()) || args[0] == "") {
							finalParse.add(item);
						}
					}
					return finalParse;
				}
				
				// Second word: plugin names come from the pluginCommands keys, so the list stays
				// empty until StartupRunnable has run.
				if(cmd.getName().equalsIgnoreCase("wpm") && args.length <= 2 && args.length > 1) {
					// "list" takes no further arguments, so it falls through and ends at the null
					// return.
					if (!args[0].equalsIgnoreCase("list")) {
						List<String> pluginList = new ArrayList<String>();
						for (Entry<String, ArrayList<String>> ent : plugin.pluginCommands.entrySet()) {
							pluginList.add(ent.getKey());
						}
						List<String> finalParse = new ArrayList<String>();
						for (String item : pluginList) {
							if(item.toLowerCase().startsWith(args[1].toLowerCase()) || args[1] == "") {
								finalParse.add(item);
							}
						}
						return finalParse;
					}
				}
				// Third word: names of the worlds loaded right now, not of those in the config.
				if(cmd.getName().equalsIgnoreCase("wpm") && args.length <= 3 && args.length > 2) {
					if (!args[0].equalsIgnoreCase("list")) {
						List<String> worldList = new ArrayList<String>();
						for (World world : Bukkit.getServer().getWorlds()) {
							worldList.add(world.getName());
						}
						List<String> finalParse = new ArrayList<String>();
						for (String item : worldList) {
							if(item.toLowerCase().startsWith(args[2].toLowerCase()) || args[2] == "") {
								finalParse.add(item);
							}
						}
						return finalParse;
						
					}
				}
				
				// With no arguments, it offers declared commands that start with this command's
				// name, from plugins whose world flag in plugin.config is true.
				if( (null != args) && (0 == args.length) ) {
					final List<String> commandList = new ArrayList<String>();
					for (final Plugin pl : Bukkit.getServer().getPluginManager().getPlugins()) {
						for (Entry<String, Map<String, Object>> ent : pl.getDescription().getCommands().entrySet()) {
							if (ent.getKey().startsWith(cmd.getName())) {
								if (plugin.config.getBoolean("worlds." + player.getWorld() + ".plugins." + pl.getName())) {
									commandList.add(ent.getKey());
								}
							}
						}
					}
					return commandList;
				}
		
			}
		}
		
		if( (null == args) && (sender instanceof Player) ) {
			final Player player = (Player)sender;
			final List<String> commandList = new ArrayList<String>();
			for (final Plugin pl : Bukkit.getServer().getPluginManager().getPlugins()) {
				for (Entry<String, Map<String, Object>> ent : pl.getDescription().getCommands().entrySet()) {
					if (ent.getKey().startsWith(cmd.getName())) {
						if (plugin.config.getBoolean("worlds." + player.getWorld() + ".plugins." + pl.getName())) {
							commandList.add(ent.getKey());
						}
					}
				}
			}
			return commandList;
		}
		
		// Returning null hands completion back to Bukkit's default behaviour.
		return null;
	}

}
