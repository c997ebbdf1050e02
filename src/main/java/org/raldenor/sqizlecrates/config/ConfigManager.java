/*
 * Reads the main config file into a new Settings object, taking each value from its ConfigKeys
 * path and falling back to that key's default. loadConfig must run before getSettings, which
 * returns null until then. reloadConfig rereads the file from disk and builds a new Settings, so
 * any reference kept to the old object keeps the old values.
 */
package org.raldenor.sqizlecrates.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.raldenor.sqizlecrates.SqizleCrates;

public class ConfigManager {
    private final SqizleCrates plugin;
    private Settings settings;

    public ConfigManager(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so edits
        // on disk are kept.
        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();
        // A new object is built on each load instead of updating the old one in place.
        settings = new Settings();

        // Load all settings using ConfigKeys enum
        settings.setLanguage(getString(config, ConfigKeys.LANGUAGE));
        settings.setCheckUpdates(getBoolean(config, ConfigKeys.CHECK_UPDATES));

        settings.setDatabaseEnabled(getBoolean(config, ConfigKeys.DATABASE_ENABLED));
        settings.setDatabaseType(getString(config, ConfigKeys.DATABASE_TYPE));
        settings.setDatabaseFile(getString(config, ConfigKeys.DATABASE_FILE));

        settings.setPhysicalItems(getBoolean(config, ConfigKeys.PHYSICAL_ITEMS));
        settings.setKeyMaterial(getString(config, ConfigKeys.KEY_MATERIAL));
        settings.setKeyName(getString(config, ConfigKeys.KEY_NAME));
        settings.setKeyLore(getStringList(config, ConfigKeys.KEY_LORE));

        settings.setOpenSound(getString(config, ConfigKeys.OPEN_SOUND));
        settings.setClaimSound(getString(config, ConfigKeys.CLAIM_SOUND));
        settings.setErrorSound(getString(config, ConfigKeys.ERROR_SOUND));

        settings.setGuiRows(getInt(config, ConfigKeys.GUI_ROWS));
        settings.setFillerEnabled(getBoolean(config, ConfigKeys.FILLER_ENABLED));
        settings.setFillerMaterial(getString(config, ConfigKeys.FILLER_MATERIAL));
        settings.setFillerName(getString(config, ConfigKeys.FILLER_NAME));
        settings.setDefaultRerollChances(getInt(config, ConfigKeys.DEFAULT_REROLL_CHANCES));

        settings.setChatPrefixEnabled(getBoolean(config, ConfigKeys.CHAT_PREFIX_ENABLED));
        settings.setChatPrefix(getString(config, ConfigKeys.CHAT_PREFIX));
    }

    public Settings getSettings() {
        return settings;
    }

    public void reloadConfig() {
        // Without rereading the file first, loadConfig would see the configuration Bukkit already
        // holds in memory and pick up no edits.
        plugin.reloadConfig();
        loadConfig();
    }

    private String getString(FileConfiguration config, ConfigKeys key) {
        return config.getString(key.getPath(), key.getDefaultValueAsString());
    }

    private boolean getBoolean(FileConfiguration config, ConfigKeys key) {
        // Bukkit's typed getters return the supplied default both when the path is absent and when
        // its value is of the wrong type, such as the text "yes" for a boolean.
        return config.getBoolean(key.getPath(), key.getDefaultValueAsBoolean());
    }

    private int getInt(FileConfiguration config, ConfigKeys key) {
        return config.getInt(key.getPath(), key.getDefaultValueAsInt());
    }

    private List<String> getStringList(FileConfiguration config, ConfigKeys key) {
        List<String> list = config.getStringList(key.getPath());
        // An empty list also falls back to the default, so "lore: []" cannot clear the lore. In
        // that case the enum's own list instance is returned.
        return list.isEmpty() ? key.getDefaultValueAsList() : list;
    }
}
