/*
 * Wraps one YAML file in the plugin's data folder as a flat store of string values. The file is
 * loaded once in the constructor and written back whole after each change. Numbers and booleans
 * are kept in their string form and parsed on read. Reading a missing key stores the given default
 * and saves it, so a first read also creates the entry on disk.
 */
package me.selnelio.currency;

import java.io.File;
import java.io.FileInputStream;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

/** 
 * Stores key/value properties in a YAML file in the plugin's data folder.
 */

public class PropertyManager {

	
	private File dir;
	private Currency plugin;
	public static final Logger log = Logger.getLogger("Minecraft");
	private YamlConfiguration properties = new YamlConfiguration();
	private File propertiesFile;

	public PropertyManager(String file, Currency plug, String name) {
		plugin = plug;
		File folder = new File(getFolderPath());
		dir = folder;
		File propFile = new File(getFolderPath() + "/" + file);
		propertiesFile = propFile;
		if (!folder.exists())
			folder.mkdir();

		// A file that fails to load is overwritten with whatever the configuration holds in memory
		// at that point; a missing file is created from the empty configuration.
		if (propFile.exists()) {
			try (FileInputStream in = new FileInputStream(propFile)) {
				properties.load(in);
			} catch (Exception exception) {
				log.warning("Failed to load " + propFile.getName());
				saveProperties();
			}
		} else {
			try {
				log.warning(propFile.getName() + " does not exists, making a new one.");
				saveProperties();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getFolderPath() {
		return plugin.getDataFolder().getPath();
	}

	/**
	 * Save errors are logged and swallowed, so callers never learn that a write failed.
	 */
	public final void saveProperties() {
		File folder = new File(getFolderPath());
		if (!folder.exists())
			folder.mkdir();
		try {
			properties.save(propertiesFile);
		} catch (NullPointerException e) {
			log.warning("[MultiCurrency] A null pointer occurred.");
		} catch (Exception exception) {
			log.warning("[MultiCurrency] Something went wrong.");
		}
	}

	public boolean hasStringProperty(String key) {
		return properties.contains(key);
	}

	public String getStringProperty(String key, String value) {
		if (!properties.contains(key)) {
			properties.set(key, value);
			saveProperties();
		}
		return properties.getString(key);
	}

	/**
	 * When the stored text does not parse, the default is set in memory only and reaches the file
	 * on the next save.
	 */
	public double getDoubleProperty(String key, double defaultValue) {
		try {
			return Double.parseDouble(getStringProperty(key, String.valueOf(defaultValue)));
		} catch (Exception exception) {
			properties.set(key, String.valueOf(defaultValue));
			return defaultValue;
		}
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		try {
			return Boolean.parseBoolean(getStringProperty(key, String.valueOf(defaultValue)));
		} catch (Exception exception) {
			properties.set(key, String.valueOf(defaultValue));
			return defaultValue;
		}
	}

	public void setBooleanProperty(String key, boolean value) {
		properties.set(key, String.valueOf(value));
		saveProperties();
	}

	public void setDoubleProperty(String key, double value) {
		properties.set(key, String.valueOf(value));
		saveProperties();
	}

	/**
	 * getKeys(true) also lists nested paths, so a key containing dots shows up as several entries.
	 */
	public Set<String> listProperties() {
		return properties.getKeys(true);
	}
}
