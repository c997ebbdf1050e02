// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

/**
 * The sounds the plug-in and its bundled config name, and a few more.
 */
public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_ENDER_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
