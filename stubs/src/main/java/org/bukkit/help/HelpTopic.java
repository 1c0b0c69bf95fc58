// Stand-in for the Bukkit API: a help topic, named as the command it describes.
package org.bukkit.help;

public class HelpTopic {
	
	private final String name;
	
	public HelpTopic(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

}
