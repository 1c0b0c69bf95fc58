// Stand-in for the Bukkit API: a configuration read from and written to a YAML file, with defaults that reads fall back to.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	
	private final ConfigurationSection defaults = new ConfigurationSection();
	private boolean copyDefaults;
	
	/** The YAML tree of the file, or an empty configuration when there is no file. */
	public static FileConfiguration load(File file) {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				Object root = new Yaml().load(reader);
				if (root instanceof Map) {
					for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet()) {
						config.set(String.valueOf(entry.getKey()), entry.getValue());
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
	
	/** With copyDefaults, first sets every default path that the configuration lacks. */
	public void save(File file) {
		if (copyDefaults) {
			for (String path : defaults.getKeys(true)) {
				if (!(defaults.get(path) instanceof ConfigurationSection) && super.get(path) == null) {
					set(path, defaults.get(path));
				}
			}
		}
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(toMap(this), writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
		}
		return map;
	}
	
	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value != null ? value : defaults.get(path);
	}
	
	public void addDefault(String path, Object value) {
		defaults.set(path, value);
	}
	
	public FileConfiguration options() {
		return this;
	}
	
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

}
