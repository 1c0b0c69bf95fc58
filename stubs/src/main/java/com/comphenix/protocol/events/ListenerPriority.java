// Stand-in for ProtocolLib: a packet listener's priority.
package com.comphenix.protocol.events;

public enum ListenerPriority {
	NORMAL
}
