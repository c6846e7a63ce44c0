// Stand-in for the Bukkit API's YamlConfiguration, on SnakeYAML: values under dotted paths, nested maps in the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    /** Empty when the file is missing or empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream in = new FileInputStream(file)) {
            config.load(in);
        } catch (IOException e) {
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    public void load(InputStream in) throws IOException {
        Object data = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        root = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
    }

    /** Writes the file, making its missing parent folders. */
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, out);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map))
                node.put(keys[i], new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null)
            node.remove(keys[keys.length - 1]);
        else
            node.put(keys[keys.length - 1], value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** With deep, nested keys are listed too, as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(root, "", deep, keys);
        return keys;
    }

    private static void addKeys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map)
                addKeys((Map<?, ?>) entry.getValue(), prefix + entry.getKey() + ".", true, keys);
        }
    }
}
