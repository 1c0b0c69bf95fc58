// Stand-in for ProtocolLib: the plug-in that the server enables first; each start creates a fresh ProtocolManager.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLibrary extends JavaPlugin {
	
	private static ProtocolManager protocolManager;
	
	public ProtocolLibrary() {
		protocolManager = new ProtocolManager();
	}
	
	public static ProtocolManager getProtocolManager() {
		return protocolManager;
	}

}
