// Stand-in for Bukkit's FileConfiguration (not the real API): a YAML file read with SnakeYAML, dotted paths, defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final File m_file;
	private final Map<String, Object> m_values;
	private final Map<String, Object> m_defaults = new LinkedHashMap<>();
	private final Options m_options = new Options();

	public FileConfiguration(File _file) {
		m_file = _file;
		Map<String, Object> values = null;
		if (_file.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(_file), StandardCharsets.UTF_8)) {
				values = new Yaml().load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		m_values = values != null ? values : new LinkedHashMap<>();
	}

	public void addDefault(String _path, Object _value) {
		m_defaults.put(_path, _value);
	}

	/** True for a value set in the file or a default. */
	public boolean contains(String _path) {
		return get(_path) != null;
	}

	public Object get(String _path) {
		Object value = m_values;
		for (String key : _path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value != null ? value : m_defaults.get(_path);
	}

	public String getString(String _path) {
		Object value = get(_path);
		return value != null ? value.toString() : null;
	}

	public int getInt(String _path) {
		Object value = get(_path);
		// A value that is not a number gives 0 in this stub even when a numeric default exists,
		// unlike Bukkit, which then returns that default.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String _path) {
		return Boolean.TRUE.equals(get(_path));
	}

	public Options options() {
		return m_options;
	}

	/** Writes the file; with copyDefaults, every default not set in it is written too. */
	@SuppressWarnings("unchecked")
	public void save() {
		if (m_options.m_copyDefaults) {
			for (Map.Entry<String, Object> entry : m_defaults.entrySet()) {
				Map<String, Object> node = m_values;
				String[] keys = entry.getKey().split("\\.");
				for (int t = 0; t < keys.length - 1; t++)
					node = (Map<String, Object>) node.computeIfAbsent(keys[t], k -> new LinkedHashMap<String, Object>());
				node.putIfAbsent(keys[keys.length - 1], entry.getValue());
			}
		}
		m_file.getParentFile().mkdirs();
		DumperOptions format = new DumperOptions();
		format.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(m_file), StandardCharsets.UTF_8)) {
			new Yaml(format).dump(m_values, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class Options {
		private boolean m_copyDefaults;

		public Options copyDefaults(boolean _copyDefaults) {
			m_copyDefaults = _copyDefaults;
			return this;
		}
	}
}
