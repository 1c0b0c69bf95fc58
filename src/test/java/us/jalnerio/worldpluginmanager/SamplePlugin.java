package us.jalnerio.worldpluginmanager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Another plug-in for the tests: answers its commands and counts how often it is enabled.
 */
public class SamplePlugin extends JavaPlugin {
	
	int timesEnabled = 0;
	
	public void onEnable() {
		timesEnabled++;
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		sender.sendMessage("Sample ran " + label);
		return true;
	}

}
