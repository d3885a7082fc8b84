/* Stand-in for Bukkit's JavaPlugin, not Bukkit: a plug-in's name, data folder and config.yml. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Map<String, Object> description;
    private File dataFolder;
    private YamlConfiguration config;

    /** Host side: the plug-in's plugin.yml and its data folder, before it is enabled. */
    public void init(Map<String, Object> description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public Map<String, Object> getDescription() { return description; }

    public String getName() { return (String) description.get("name"); }

    public File getDataFolder() { return dataFolder; }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public YamlConfiguration getConfig() {
        if (config == null) { reloadConfig(); }
        return config;
    }

    /** Loads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        config = new YamlConfiguration();
        try {
            // Invalid YAML throws a runtime error from snakeyaml, not an IOException, so it is not
            // caught here; Bukkit logs it and keeps an empty config.
            if (file.isFile()) { config = YamlConfiguration.loadConfiguration(new FileInputStream(file)); }
        } catch (IOException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
        }
        InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml");
        if (defaults != null) { config.setDefaults(YamlConfiguration.loadConfiguration(defaults)); }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            Bukkit.getLogger().severe("Cannot save config.yml of " + getName() + ": " + e);
        }
    }
}
