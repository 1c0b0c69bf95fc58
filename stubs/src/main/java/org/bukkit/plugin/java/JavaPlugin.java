// Stand-in for the Bukkit API: the base class of a plug-in's main class, with its description, data folder and config.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	
	private static PluginDescriptionFile loading;
	// Set before the subclass's own fields, which may already call getConfig().
	private final PluginDescriptionFile description = loading;
	private final File dataFolder = new File(Bukkit.getServer().getFolder(), "plugins/" + description.getName());
	private FileConfiguration config;
	
	/** Creates the main class that the description names, through the given class loader. */
	public static JavaPlugin create(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
		loading = description;
		return (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
	}
	
	public String getName() {
		return description.getName();
	}
	
	public PluginDescriptionFile getDescription() {
		return description;
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public Server getServer() {
		return Bukkit.getServer();
	}
	
	public PluginCommand getCommand(String name) {
		return getServer().getPluginCommand(name);
	}
	
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}
	
	public void reloadConfig() {
		config = FileConfiguration.load(new File(dataFolder, "config.yml"));
	}
	
	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

}
