// Stand-in for PlaceholderAPI's expansion type (stubs/): the members SqizleCrates overrides, and register.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /**
     * Null leaves the placeholder as it is.
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Records the expansion so that %<identifier>_<params>% resolves through it.
     */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
