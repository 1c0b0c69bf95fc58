// Stand-in for ProtocolLib: a packet's type and its fields in order.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.ArrayList;
import java.util.List;

public class PacketContainer {
	
	private final PacketType type;
	private final Object[] fields;
	
	public PacketContainer(PacketType type, Object... fields) {
		this.type = type;
		this.fields = fields;
	}
	
	public PacketType getType() {
		return type;
	}
	
	/** The packet's fields of the given type, in order. */
	public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
		List<T> matching = new ArrayList<T>();
		for (Object field : fields) {
			if (fieldType.isInstance(field)) {
				matching.add(fieldType.cast(field));
			}
		}
		return new StructureModifier<T>(matching);
	}

}
