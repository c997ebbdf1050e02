/*
 * Lists each setting of the main config file with its dotted YAML path and a default value. The
 * defaults are of mixed types (String, Boolean, Integer or List of String) and are stored as
 * Object. Each typed getter casts the default, so a constant may only be read through the getter
 * that matches its default's type.
 */
package org.raldenor.sqizlecrates.config;

import java.util.Arrays;
import java.util.List;

public enum ConfigKeys {
    // General
    LANGUAGE("language", "en"),
    CHECK_UPDATES("check-updates", true),

    // Database
    DATABASE_ENABLED("database.enabled", true),
    DATABASE_TYPE("database.type", "sqlite"),
    DATABASE_FILE("database.file", "database.db"),

    // Keys
    PHYSICAL_ITEMS("keys.physical-items", true),
    KEY_MATERIAL("keys.material", "TRIPWIRE_HOOK"),
    KEY_NAME("keys.name", "&e%key_name%"),
    KEY_LORE("keys.lore", Arrays.asList(
            "&7Use this key to open a",
            "&7%crate_name%&7."
    )),

    // Sounds
    OPEN_SOUND("sounds.open", "BLOCK_ENDER_CHEST_OPEN"),
    CLAIM_SOUND("sounds.claim", "ENTITY_ENDER_DRAGON_GROWL"),
    ERROR_SOUND("sounds.error", "ENTITY_VILLAGER_NO"),

    // GUI
    GUI_ROWS("gui.rows", 3),
    FILLER_ENABLED("gui.filler.enabled", true),
    FILLER_MATERIAL("gui.filler.material", "BLACK_STAINED_GLASS_PANE"),
    FILLER_NAME("gui.filler.name", " "),
    DEFAULT_REROLL_CHANCES("gui.default-reroll-chances", 1),

    // Chat
    CHAT_PREFIX_ENABLED("chat.prefix.enabled", true),
    CHAT_PREFIX("chat.prefix.text", "&8[&c&lSqizleCrates&8]");

    private final String path;
    private final Object defaultValue;

    ConfigKeys(String path, Object defaultValue) {
        this.path = path;
        this.defaultValue = defaultValue;
    }

    public String getPath() {
        return path;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDefaultValueAsString() {
        // Works for any constant; for example GUI_ROWS gives "3".
        return String.valueOf(defaultValue);
    }

    public boolean getDefaultValueAsBoolean() {
        // The cast unboxes a Boolean; on a constant with another type of default, such as
        // LANGUAGE, it throws ClassCastException.
        return (boolean) defaultValue;
    }

    public int getDefaultValueAsInt() {
        return (int) defaultValue;
    }

    @SuppressWarnings("unchecked")
    public List<String> getDefaultValueAsList() {
        // Only KEY_LORE holds a list, and it comes from Arrays.asList, so the returned list is
        // fixed-size and add or remove throws UnsupportedOperationException.
        return (List<String>) defaultValue;
    }
}
