// Stand-in for Bukkit's FileConfiguration: flat keys in a YAML file, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    final File file;
    final Map<String, Object> values = new LinkedHashMap<>();
    String header;

    public FileConfiguration(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                values.putAll(new Yaml().<Map<String, Object>>load(Files.readString(file.toPath())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration options() {
        return this;
    }

    public void header(String header) {
        this.header = header;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public List<?> getList(String key) {
        return (List<?>) values.get(key);
    }

    public String getString(String key) {
        return values.get(key) == null ? null : String.valueOf(values.get(key));
    }

    public int getInt(String key) {
        // A value that is not an Integer throws here, unlike Bukkit, which returns 0.
        return (Integer) values.getOrDefault(key, 0);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Only the header's first line gets a comment sign, unlike Bukkit, which prefixes every
        // line.
        String text = "# " + header + "\n";
        try {
            Files.writeString(file.toPath(), text + new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
