// Stand-in for the Bukkit API: static access to the one running server.
package org.bukkit;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	
	private static Server server;
	
	public static Server getServer() {
		return server;
	}
	
	/**
	 * Each new Server silently replaces the last here; Bukkit's own setServer refuses a second
	 * server.
	 */
	static void setServer(Server instance) {
		server = instance;
	}
	
	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
	
	public static PluginCommand getPluginCommand(String name) {
		return server.getPluginCommand(name);
	}
	
	public static List<World> getWorlds() {
		return server.getWorlds();
	}
	
	public static World getWorld(String name) {
		return server.getWorld(name);
	}

}
