// Stand-in for the Bukkit API: an online player, with the world, op flag and permissions that the console gives it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final List<String> messages = new ArrayList<String>();
	private World world;
	private boolean op;
	
	public Player(String name, World world) {
		this.name = name;
		this.world = world;
	}
	
	public String getName() {
		return name;
	}
	
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}
	
	public World getWorld() {
		return world;
	}
	
	public void setWorld(World world) {
		this.world = world;
	}
	
	public boolean isOp() {
		return op;
	}
	
	public void setOp(boolean op) {
		this.op = op;
	}
	
	/**
	 * Only added permissions count, op or not; in Bukkit an op also holds every permission whose
	 * default is op.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}
	
	public void addPermission(String permission) {
		permissions.add(permission);
	}
	
	public void sendMessage(String message) {
		String text = ChatColor.stripColor(message);
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}
	
	/** What the player was told, colour codes stripped. */
	public List<String> getMessages() {
		return messages;
	}

}
