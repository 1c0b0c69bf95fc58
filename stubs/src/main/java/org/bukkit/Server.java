// Stand-in for the Minecraft server and its Bukkit Server: loads plug-ins and takes console lines.
package org.bukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	
	private final File folder;
	private final List<World> worlds = new ArrayList<World>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	
	/** A server in the given folder with the named worlds, "world" when none is named. */
	public Server(File folder, String... worldNames) {
		this.folder = folder;
		for (String name : worldNames.length == 0 ? new String[] {"world"} : worldNames) {
			worlds.add(new World(name));
		}
		Bukkit.setServer(this);
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), args);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			server.console(line);
		}
		server.stop();
	}
	
	/** Enables ProtocolLib, then the given plug-in folders or jars, then plugins/*.jar in file-name order. */
	public void start(File... pluginFiles) throws Exception {
		Map<String, Object> protocolLib = new LinkedHashMap<String, Object>();
		protocolLib.put("name", "ProtocolLib");
		protocolLib.put("main", ProtocolLibrary.class.getName());
		load(new PluginDescriptionFile(protocolLib), getClass().getClassLoader());
		List<File> files = new ArrayList<File>(Arrays.asList(pluginFiles));
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			files.addAll(Arrays.asList(jars));
		}
		for (File file : files) {
			URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
			try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
				load(new PluginDescriptionFile(new Yaml().load(yml)), loader);
			}
		}
		scheduler.runTasks();
	}
	
	/**
	 * Each plug-in is enabled as soon as it is loaded, with no depend ordering, unlike Bukkit,
	 * which loads all plug-ins in dependency order before enabling them.
	 */
	private void load(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
		JavaPlugin plugin = JavaPlugin.create(description, loader);
		if (description.getCommands() != null) {
			for (String name : description.getCommands().keySet()) {
				// Only the declared names are registered, and aliases in plugin.yml are ignored,
				// while Bukkit registers them too.
				commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
			}
		}
		pluginManager.addPlugin(plugin);
		pluginManager.enablePlugin(plugin);
	}
	
	/** One console line: join, op, perm, "<player> tab /<text>" or "<player> /<command line>". */
	public void console(String line) {
		String[] words = line.split(" ", 3);
		try {
			if (words[0].equals("join")) {
				join(words[1], words[2]);
			} else if (words[0].equals("op")) {
				op(words[1]);
			} else if (words[0].equals("perm")) {
				perm(words[1], words[2]);
			} else if (words.length == 3 && words[1].equals("tab")) {
				tab(words[0], words[2]);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(words[0], line.substring(words[0].length() + 1));
			} else {
				System.out.println("Unknown console line: " + line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/** The player joins in the world, or moves there when already online. */
	public Player join(String name, String worldName) {
		World world = getWorld(worldName);
		if (world == null) {
			throw new IllegalArgumentException("No world named " + worldName);
		}
		players.computeIfAbsent(name, key -> new Player(name, world)).setWorld(world);
		System.out.println(name + " is in " + world.getName());
		return players.get(name);
	}
	
	public void op(String name) {
		player(name).setOp(true);
	}
	
	public void perm(String name, String permission) {
		player(name).addPermission(permission);
	}
	
	/** The player types a command line: the preprocess event first, then, unless cancelled, the command. */
	public void command(String name, String line) {
		Player player = player(name);
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			String[] words = line.substring(1).split(" ");
			PluginCommand command = getPluginCommand(words[0]);
			if (command == null) {
				player.sendMessage("Unknown command");
			} else {
				command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		// Queued tasks all run right after each command, not on later ticks as on a running
		// server.
		scheduler.runTasks();
	}
	
	/** The player presses tab: ProtocolLib's packet step, then the command's completer or the command names. */
	public List<String> tab(String name, String text) {
		Player player = player(name);
		List<String> suggestions = new ArrayList<String>();
		if (pluginManager.isPluginEnabled("ProtocolLib") && ProtocolLibrary.getProtocolManager().receiveClientPacket(player, new PacketContainer(PacketType.Play.Client.TAB_COMPLETE, text))) {
			System.out.println("Tab completion cancelled: no suggestions for " + name);
			return suggestions;
		}
		int space = text.indexOf(' ');
		if (space < 0) {
			for (PluginCommand command : commands.values()) {
				if (command.getName().startsWith(text.substring(1))) {
					suggestions.add(command.getName());
				}
			}
		} else {
			PluginCommand command = getPluginCommand(text.substring(1, space));
			List<String> found = command == null || command.getTabCompleter() == null ? null
					: command.getTabCompleter().onTabComplete(player, command, text.substring(1, space), text.substring(space + 1).split(" ", -1));
			if (found == null) {
				// Every online name is returned, not filtered by the typed word; Bukkit's fallback
				// keeps only names starting with it.
				found = new ArrayList<String>(players.keySet());
			}
			suggestions.addAll(found);
		}
		System.out.println("Suggestions for " + name + ": " + String.join(" ", suggestions));
		return suggestions;
	}
	
	/** Disables every plug-in. */
	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(plugin);
		}
	}
	
	private Player player(String name) {
		if (!players.containsKey(name)) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return players.get(name);
	}
	
	public File getFolder() {
		return folder;
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public BukkitScheduler getScheduler() {
		return scheduler;
	}
	
	public HelpMap getHelpMap() {
		List<HelpTopic> topics = new ArrayList<HelpTopic>();
		for (PluginCommand command : commands.values()) {
			topics.add(new HelpTopic(command.getName()));
		}
		return new HelpMap(topics);
	}
	
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}
	
	public List<World> getWorlds() {
		return worlds;
	}
	
	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equalsIgnoreCase(name)) {
				return world;
			}
		}
		return null;
	}

}
