// Stand-in for the Bukkit API: a loaded plug-in, which runs its own commands unless another executor is set.
package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin extends CommandExecutor {
	
	String getName();
	
	PluginDescriptionFile getDescription();
	
	FileConfiguration getConfig();

}
