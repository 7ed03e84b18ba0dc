// Stand-in for the Bukkit API (stubs/): a YAML configuration read by dotted paths into nested
// sections, falling back to its defaults.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> root;
	private FileConfiguration defaults;
	private boolean copyDefaults;

	/** Reads YAML from in, or starts empty when in is null. */
	@SuppressWarnings("unchecked")
	public FileConfiguration(InputStream in) {
		Object loaded = in == null ? null : new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	/** Bukkit keeps this switch in an options object; here that is the configuration itself. */
	public FileConfiguration options() {
		return this;
	}

	/** With true, saving writes the defaults that the configuration does not set. */
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/** Sets the value at path, making the sections on the way; null removes the key. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map)) {
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = (Map<String, Object>) next;
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public String saveToString() {
		if (copyDefaults && defaults != null) {
			for (Map.Entry<String, Object> entry : defaults.root.entrySet()) {
				if (!root.containsKey(entry.getKey())) {
					root.put(entry.getKey(), entry.getValue());
				}
			}
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}
}
