package us.jalnerio.worldpluginmanager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Another plug-in for the tests: answers its commands, counts how often it is enabled and, like a
 * mute plug-in, cancels every command of the player named "muted".
 */
public class SamplePlugin extends JavaPlugin implements Listener {
	
	int timesEnabled = 0;
	
	public void onEnable() {
		timesEnabled++;
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		sender.sendMessage("Sample ran " + label);
		return true;
	}
	
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		if (event.getPlayer().getName().equals("muted")) {
			event.setCancelled(true);
		}
	}

}
