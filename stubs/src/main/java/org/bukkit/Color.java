// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

/**
 * Named by PotionMeta only; nothing here makes a colour.
 */
public final class Color {
    private Color() {
    }
}
