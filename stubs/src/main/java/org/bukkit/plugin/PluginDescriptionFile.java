// Stand-in for the Bukkit API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
	
	private final Map<String, Object> yml;
	
	public PluginDescriptionFile(Map<String, Object> yml) {
		this.yml = yml;
	}
	
	public String getName() {
		return (String) yml.get("name");
	}
	
	public String getMain() {
		return (String) yml.get("main");
	}
	
	/** Null for a plug-in that declares no commands. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) yml.get("commands");
	}

}
