// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

/**
 * The materials the plug-in, its bundled files and the README name, and a few more.
 */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, CHEST, ENDER_CHEST, BARRIER, HOPPER, NAME_TAG, PAPER,
    TRIPWIRE_HOOK, DIAMOND, DIAMOND_SWORD, EMERALD, EMERALD_BLOCK, GOLD_BLOCK, GOLD_INGOT, IRON_INGOT,
    ENDER_EYE, POTION, BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
