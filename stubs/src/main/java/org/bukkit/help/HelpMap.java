// Stand-in for the Bukkit API: the server's help topics.
package org.bukkit.help;

import java.util.Collection;

public class HelpMap {
	
	private final Collection<HelpTopic> topics;
	
	public HelpMap(Collection<HelpTopic> topics) {
		this.topics = topics;
	}
	
	public Collection<HelpTopic> getHelpTopics() {
		return topics;
	}

}
