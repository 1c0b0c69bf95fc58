/*
 * Registers a ProtocolLib listener that cancels tab completion of commands belonging to plugins
 * switched off in a non-op player's current world. protocol fetches the protocol manager and hands
 * it to tabComplete, which adds the adapter. On each tab-complete packet the adapter rebuilds the
 * blocked command list from every loaded plugin's declared commands and the
 * worlds.<world>.plugins.<plugin> flags that SetPluginCommand edits.
 */
package us.jalnerio.worldpluginmanager;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.plugin.Plugin;

public class PacketListener {
	
	public static void protocol(WorldPluginManager instance) {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        tabComplete(protocolManager, instance);

    }

    /**
     * Each call adds one more adapter, and each adapter filters on its own.
     */
    public static void tabComplete(ProtocolManager protocolManager, Plugin plugin) {
        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.NORMAL, PacketType.Play.Client.TAB_COMPLETE) {

            @SuppressWarnings("deprecation")
			@EventHandler(priority = EventPriority.HIGHEST)
            public void onPacketReceiving(PacketEvent e) {
                if (e.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                    try {
                        if(!e.getPlayer().isOp()) {
                            PacketContainer packet = e.getPacket();
                            // Field 0 of string type holds the text typed so far. It is lowercased
                            // to compare with the lowercased command keys.
                            String message = packet.getSpecificModifier(String.class).read(0).toLowerCase();
                            List<String> badCommands = new ArrayList<String>();

                            if(message != null) {
                                // Collect commands of plugins that are disallowed in the player's world
                                for (Plugin bukkitPlugin : Bukkit.getServer().getPluginManager().getPlugins()) {
                                    Map<String, Map<String, Object>> commands = bukkitPlugin.getDescription().getCommands();

                                    if (commands != null) {
                                        for (Map.Entry<String, Map<String, Object>> ent : commands.entrySet()) {                                    	
                                            String cmds = ent.getKey().replace("%colon%", ":").toLowerCase();
                                            // this.plugin is the adapter's own plugin, the one
                                            // passed to tabComplete. getBoolean yields false for a
                                            // missing path with no default, so a plugin with no
                                            // entry for this world counts as disallowed.
                                            if (!this.plugin.getConfig().getBoolean("worlds." + e.getPlayer().getWorld().getName() + ".plugins." + bukkitPlugin.getName())) {                                        		
                                                badCommands.add(cmds);
                                            }
                                        }
                                    }
                                }

                                // Block tab completion of a bare command name matching a disallowed command
                                for (String command : badCommands) {
                                    // Only a bare command with its leading slash is checked, so
                                    // completion of arguments passes. Example: typing /ho against
                                    // the blocked command home cancels, since home starts with ho;
                                    // a lone / gives an empty prefix, which every blocked command
                                    // starts with.
                                    if (message.startsWith("/") && !message.contains(" ") && command.startsWith(message.substring(1, message.length()))) {
                                        e.setCancelled(true);
                                    }
                                }
                            }
                        }

                    }catch(Exception e2) {
                        // A failure is only printed, and the packet is left uncancelled.
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

}
