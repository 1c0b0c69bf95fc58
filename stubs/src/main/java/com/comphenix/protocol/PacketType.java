// Stand-in for ProtocolLib: the kinds of packet, compared with ==.
package com.comphenix.protocol;

public class PacketType {
	
	public static class Play {
		
		public static class Client {
			
			public static final PacketType TAB_COMPLETE = new PacketType();
		}
	}

}
