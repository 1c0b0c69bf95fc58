/*
 * Plugin entry point that wires the /wpm executor, tab completer and command listener, then
 * schedules StartupRunnable as a delayed sync task that runs after onEnable returns. The config
 * and pluginCommands fields are shared state: StartupRunnable fills them, and the listener and tab
 * completer read them. The packet hook is installed only when ProtocolLib is enabled.
 */
package us.jalnerio.worldpluginmanager;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldPluginManager extends JavaPlugin implements Listener {
	
	/**
	 * Set when the plugin object is constructed; StartupRunnable reassigns it when config.yml
	 * already exists.
	 */
	FileConfiguration config = getConfig();
	HashMap<String, ArrayList<String>> pluginCommands = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> cleanReloadQueue = new HashMap<String, ArrayList<String>>();
	// ProtocolLib is optional, so its classes are touched only when it is installed.
	ProtocolManager protocolManager = Bukkit.getPluginManager().getPlugin("ProtocolLib") != null ? ProtocolLibrary.getProtocolManager() : null;
	List<String> autoCompletes;
	
	public void onEnable() {
		getServer().getScheduler().scheduleSyncDelayedTask(this, new StartupRunnable(this));
		getCommand("wpm").setExecutor( new SetPluginCommand(this) );
		getCommand("wpm").setTabCompleter(new WPMTabCompleter(this));
		getServer().getPluginManager().registerEvents(new WPMCommandListener(this), this);
		// ProtocolLib must be enabled here, not merely present as in the field above, before its
		// packet hook is installed.
		if (Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
			PacketListener.protocol(this);
		}
	}
	
	public void reloadConfiguration(Player player) {
		// Re-reads the file from disk first, so the rerun startup reconciles the current contents.
		reloadConfig();
		getServer().getScheduler().scheduleSyncDelayedTask(this, new StartupRunnable(this));
	}

}
