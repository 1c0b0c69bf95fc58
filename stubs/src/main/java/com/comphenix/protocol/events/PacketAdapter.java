// Stand-in for ProtocolLib: a packet listener of a plug-in for the given packet types.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PacketAdapter {
	
	protected Plugin plugin;
	private final List<PacketType> types;
	
	public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
		this.plugin = plugin;
		this.types = Arrays.asList(types);
	}
	
	public List<PacketType> getTypes() {
		return types;
	}
	
	public void onPacketReceiving(PacketEvent event) {
	}

}
