// Stand-in for ProtocolLib: hands the packets that clients send to the listeners registered for their type.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class ProtocolManager {
	
	private final List<PacketAdapter> listeners = new ArrayList<PacketAdapter>();
	
	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}
	
	/** Hands a packet that the player sent to the listeners for its type; true when one cancelled it. */
	public boolean receiveClientPacket(Player player, PacketContainer packet) {
		PacketEvent event = new PacketEvent(packet, player);
		for (PacketAdapter listener : listeners) {
			if (listener.getTypes().contains(packet.getType())) {
				listener.onPacketReceiving(event);
			}
		}
		return event.isCancelled();
	}

}
