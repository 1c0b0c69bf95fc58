/*
 * Disables and then re-enables one plugin, found by name only when the task runs. The clean reload
 * in SetPluginCommand schedules one of these for each queued name, and a name that is no longer
 * loaded is skipped without a message.
 */
package us.jalnerio.worldpluginmanager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class CleanReloadRunnable implements Runnable {
	
	String pluginName;
	
	public CleanReloadRunnable(String name) {
		pluginName = name;
	}
	@Override
	public void run() {
		
		Plugin targetPlugin = Bukkit.getServer().getPluginManager().getPlugin(pluginName);
		
		if(targetPlugin != null) {
			System.out.println("[WPM Cleanreload] Reloading " + targetPlugin.getName());
			// Disabling first lets the plugin's shutdown finish before enable starts the same
			// plugin object again.
			Bukkit.getServer().getPluginManager().disablePlugin(targetPlugin);
			Bukkit.getServer().getPluginManager().enablePlugin(targetPlugin);
			System.out.println("[WPM Cleanreload] Finished reloading " + targetPlugin.getName());
			System.out.println("[WPM Cleanreload] Waiting to reload next plugin, if it blows up restart your server!");
		}
		
	}

}
