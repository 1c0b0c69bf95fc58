// Stand-in for the Bukkit API: a tree of values under dot-separated paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	
	/**
	 * A nested section read here ignores the file's defaults; in Bukkit a child section's get
	 * falls back to the default at its full path.
	 */
	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return values.get(path);
		}
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}
	
	/** Sets a value, creating the sections on its path; null removes the key, and a Map becomes a section. */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			String key = path.substring(0, dot);
			if (!(values.get(key) instanceof ConfigurationSection)) {
				if (value == null) {
					return;
				}
				values.put(key, new ConfigurationSection());
			}
			((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
		} else if (value == null) {
			values.remove(path);
		} else if (value instanceof Map) {
			ConfigurationSection section = new ConfigurationSection();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				section.set(String.valueOf(entry.getKey()), entry.getValue());
			}
			values.put(path, section);
		} else {
			values.put(path, value);
		}
	}
	
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof ConfigurationSection) {
				for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
	
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List) {
			for (Object item : (List<?>) get(path)) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
	
	/** An empty section at the path, in place of what was there. */
	public ConfigurationSection createSection(String path) {
		set(path, new LinkedHashMap<String, Object>());
		return getConfigurationSection(path);
	}
	
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection ? (ConfigurationSection) get(path) : null;
	}

}
