/*
 * Runs the plug-in inside a small test server and checks what it does. Each test creates a Server
 * in a fresh temporary folder with the worlds world and world_nether, then enables the classes in
 * target/classes and the sample plug-in. It then acts as players through join, op, perm, command
 * and tab. Checks read either the last chat line a player received or the config.yml the plug-in
 * saved, which config() reloads from disk each time. start(String) writes the file before the
 * server starts, and stop() disables every plug-in after each test.
 */
package us.jalnerio.worldpluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server with this plug-in from target/classes and the sample plug-in, and
 * drives it through the console's verbs.
 */
public class WorldPluginManagerTest {
	
	/**
	 * A new folder per test, so a config.yml saved by one test is never read by the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Null until start runs; each new Server also becomes the one that Bukkit's static calls
	 * reach.
	 */
	Server server;
	
	// Sample is allowed in world and blocked in world_nether, where "home" stays allowed.
	static final String NETHER_BLOCKS_SAMPLE = "worlds:\n  world:\n    plugins: {Sample: true}\n"
			+ "  world_nether:\n    plugins: {Sample: false}\n    overrides: {Sample: [home]}\n";
	
	/**
	 * Server.start enables ProtocolLib first, then these two folders in this order, so
	 * WorldPluginManager is enabled before Sample; each folder must hold a plugin.yml.
	 */
	void start() throws Exception {
		server = new Server(folder.getRoot(), "world", "world_nether");
		server.start(new File("target/classes"), new File("target/test-classes/sample"));
	}
	
	/**
	 * Writes the YAML before starting so the plug-in reads it on enable; the folders under the
	 * temporary root do not exist yet, hence mkdirs.
	 */
	void start(String configYaml) throws Exception {
		configFile().getParentFile().mkdirs();
		Files.writeString(configFile().toPath(), configYaml);
		start();
	}
	
	File configFile() {
		return new File(folder.getRoot(), "plugins/WorldPluginManager/config.yml");
	}
	
	/**
	 * Reads the file fresh on each call, so assertions see what the plug-in last saved; a missing
	 * file gives an empty configuration.
	 */
	FileConfiguration config() {
		return FileConfiguration.load(configFile());
	}
	
	Player joinAsOp(String name, String world) {
		Player player = server.join(name, world);
		server.op(name);
		return player;
	}
	
	/**
	 * Messages are kept with colour codes stripped; a player with no messages makes this throw
	 * IndexOutOfBoundsException.
	 */
	static String last(Player player) {
		return player.getMessages().get(player.getMessages().size() - 1);
	}
	
	@After
	public void stop() {
		// Null when the test failed before start.
		if (server != null) {
			server.stop();
		}
	}
	
	@Test
	public void firstStartAllowsEveryPluginInEveryWorld() throws Exception {
		// With no config.yml, Sample and WorldPluginManager must each be stored as allowed with an
		// empty override list in both worlds: four pairs checked.
		start();
		FileConfiguration config = config();
		for (String world : Arrays.asList("world", "world_nether")) {
			for (String plugin : Arrays.asList("Sample", "WorldPluginManager")) {
				assertTrue(config.getBoolean("worlds." + world + ".plugins." + plugin));
				assertEquals(new ArrayList<String>(), config.get("worlds." + world + ".overrides." + plugin));
			}
		}
	}
	
	@Test
	public void startKeepsStoredChoicesAndFollowsInstalledPlugins() throws Exception {
		// Sample's stored false survives the start, Gone is dropped because no such plug-in is
		// installed, and world_nether, absent from the file, is filled in as allowed.
		start("worlds:\n  world:\n    plugins: {Sample: false, Gone: true}\n");
		FileConfiguration config = config();
		assertFalse(config.getBoolean("worlds.world.plugins.Sample"));
		assertTrue(config.getBoolean("worlds.world.plugins.WorldPluginManager"));
		assertTrue(config.getBoolean("worlds.world_nether.plugins.WorldPluginManager"));
		assertFalse(config.contains("worlds.world.plugins.Gone"));
	}
	
	@Test
	public void helpAndListNeedTheirPermissions() throws Exception {
		start();
		Player alex = server.join("alex", "world");
		server.command("alex", "/wpm");
		// Without worldpm.execute even /wpm is refused; execute alone shows the help, and
		// worldpm.read then opens list.
		assertEquals("[WPM] Unknown Command or Insufficient Permissions.", last(alex));
		server.perm("alex", "worldpm.execute");
		server.command("alex", "/wpm");
		assertTrue(last(alex).startsWith("WorldPluginManager - Created by"));
		server.perm("alex", "worldpm.read");
		server.command("alex", "/wpm list");
		assertEquals("[WPM] Available Plugins: WorldPluginManager, Sample", last(alex));
	}
	
	@Test
	public void getReportsEachWorldOrOne() throws Exception {
		start(NETHER_BLOCKS_SAMPLE);
		Player op = joinAsOp("op", "world");
		server.command("op", "/wpm get Sample");
		// No world argument reports every world; a named world reports only that one, matched
		// ignoring case but echoed as typed, so WORLD comes back in capitals.
		assertEquals("[WPM] Plugin State For: Sample\nAllowed in world: world\nDisallowed in world: world_nether", last(op));
		server.command("op", "/wpm get Sample world_nether");
		assertEquals("[WPM] Plugin State For: Sample\nDisallowed in world: world_nether", last(op));
		server.command("op", "/wpm get Sample WORLD");
		assertEquals("[WPM] Plugin State For: Sample\nAllowed in world: WORLD", last(op));
		server.command("op", "/wpm get Nope");
		assertEquals("[WPM] ERROR: Plugin: Nope, could not be found!", last(op));
	}
	
	@Test
	public void enableAndDisableAreSaved() throws Exception {
		start();
		Player op = joinAsOp("op", "world");
		// Trace: disable with no world clears both worlds, enable WORLD sets world only, enable
		// with no world sets both, and disable WORLD_NETHER clears world_nether only and names it
		// in lower case.
		server.command("op", "/wpm disable Sample");
		assertEquals("[WPM] Set Sample to disabled in all worlds.", last(op));
		assertFalse(config().getBoolean("worlds.world_nether.plugins.Sample"));
		server.command("op", "/wpm enable Sample WORLD");
		assertTrue(config().getBoolean("worlds.world.plugins.Sample"));
		assertFalse(config().getBoolean("worlds.world_nether.plugins.Sample"));
		server.command("op", "/wpm enable Sample");
		assertTrue(config().getBoolean("worlds.world_nether.plugins.Sample"));
		server.command("op", "/wpm disable Sample WORLD_NETHER");
		assertEquals("[WPM] Disallowed Sample in world: world_nether", last(op));
		assertTrue(config().getBoolean("worlds.world.plugins.Sample"));
		assertFalse(config().getBoolean("worlds.world_nether.plugins.Sample"));
		// An unknown plug-in gives the same error with or without a world, and no argument at all
		// asks for a plug-in.
		server.command("op", "/wpm enable Nope");
		assertEquals("[WPM] ERROR: Plugin could not be found!", last(op));
		server.command("op", "/wpm enable Nope world");
		assertEquals("[WPM] ERROR: Plugin could not be found!", last(op));
		server.command("op", "/wpm enable");
		assertEquals("[WPM] ERROR: Specify a plugin or use /wpm list to see all plugins available!", last(op));
	}
	
	@Test
	public void blockedCommandIsCancelledUnlessAllowed() throws Exception {
		start(NETHER_BLOCKS_SAMPLE);
		Player alex = server.join("alex", "world_nether");
		// In world_nether Sample is blocked, so /sethome is cancelled with WPM's message, but
		// /HOME runs because the override home is matched ignoring case, and the label reaches
		// Sample as typed.
		server.command("alex", "/sethome");
		assertEquals("[WPM] That plugin's commands are disabled in this world.", last(alex));
		server.command("alex", "/HOME");
		assertEquals("Sample ran HOME", last(alex));
		// Joining again moves alex to world, where Sample is allowed.
		server.join("alex", "world");
		server.command("alex", "/sethome");
		assertEquals("Sample ran sethome", last(alex));
		// Sample's own preprocess handler cancels every command from muted, and nothing at all is
		// sent to that player.
		Player muted = server.join("muted", "world");
		server.command("muted", "/sethome");
		assertTrue(muted.getMessages().isEmpty());
		// An op in world_nether gets the blocked /sethome through.
		joinAsOp("alex", "world_nether");
		server.command("alex", "/sethome");
		assertEquals("Sample ran sethome", last(alex));
	}
	
	@Test
	public void reloadReadsTheFileAgain() throws Exception {
		start();
		Player op = joinAsOp("op", "world");
		FileConfiguration edited = config();
		edited.set("worlds.world.plugins.Sample", false);
		// Edits the file behind the plug-in's back; only /wpm reload makes get report the new
		// value.
		edited.save(configFile());
		server.command("op", "/wpm reload");
		assertEquals("[WPM] Reload Complete", last(op));
		server.command("op", "/wpm get Sample world");
		assertEquals("[WPM] Plugin State For: Sample\nDisallowed in world: world", last(op));
	}
	
	@Test
	public void cleanReloadQueuesThenReloadsOnce() throws Exception {
		start();
		Player op = joinAsOp("op", "world");
		Player other = joinAsOp("other", "world");
		// Fetched through Bukkit so its enable counter can be watched.
		SamplePlugin sample = (SamplePlugin) Bukkit.getPluginManager().getPlugin("Sample");
		// The first clean_reload only queues, so Sample stays enabled once. Another player's
		// request is refused while one is queued. The same player's second call performs the
		// reload and enables Sample again; Server.command runs scheduled tasks before returning,
		// so the count is already 2.
		server.command("op", "/wpm clean_reload");
		assertEquals("[WMP Clean Reloader] Queued Plugins For Reload: Sample", last(op));
		assertEquals(1, sample.timesEnabled);
		server.command("other", "/wpm clean_reload");
		assertTrue(last(other).contains("There is a reload queued already!"));
		server.command("op", "/wpm clean_reload");
		assertEquals(2, sample.timesEnabled);
		assertTrue(Bukkit.getPluginManager().isPluginEnabled("Sample"));
		// The first clear_reload reports a clear, and the second reports nothing left to clear.
		server.command("op", "/wpm clear_reload");
		assertEquals("[WMP Clean Reloader]Cleared reload queue!", last(op));
		server.command("op", "/wpm clear_reload");
		assertEquals("[WMP Clean Reloader]There is no reload queued!", last(op));
	}
	
	@Test
	public void wpmCompletesSubcommandsThenPluginsThenWorlds() throws Exception {
		start();
		joinAsOp("op", "world");
		// An op gets all seven subcommands in this order.
		assertEquals(Arrays.asList("list", "get", "enable", "disable", "reload", "clean_reload", "clear_reload"), server.tab("op", "/wpm "));
		assertEquals(Arrays.asList("Sample"), server.tab("op", "/wpm get S"));
		HashSet<String> plugins = new HashSet<String>(Arrays.asList("Sample", "WorldPluginManager"));
		// Plug-in names are compared as sets, ignoring order; a reload must leave them unchanged.
		assertEquals(plugins, new HashSet<String>(server.tab("op", "/wpm get ")));
		server.command("op", "/wpm reload");
		assertEquals(plugins, new HashSet<String>(server.tab("op", "/wpm get ")));
		// The third word completes world names by prefix: only world_nether starts with world_.
		assertEquals(Arrays.asList("world_nether"), server.tab("op", "/wpm get Sample world_"));
		server.join("alex", "world");
		server.perm("alex", "worldpm.execute");
		// With worldpm.execute only, clean_reload and clear_reload are left out.
		assertEquals(Arrays.asList("list", "get", "enable", "disable", "reload"), server.tab("alex", "/wpm "));
	}
	
	@Test
	public void tabHidesCommandsBlockedInThePlayersWorld() throws Exception {
		start(NETHER_BLOCKS_SAMPLE);
		List<String> home = Arrays.asList("home");
		server.join("alex", "world_nether");
		// In world_nether, where Sample is blocked, /ho suggests nothing; in world, or for an op
		// in world_nether, it suggests home.
		assertEquals(new ArrayList<String>(), server.tab("alex", "/ho"));
		server.join("alex", "world");
		assertEquals(home, server.tab("alex", "/ho"));
		joinAsOp("alex", "world_nether");
		assertEquals(home, server.tab("alex", "/ho"));
	}

}
