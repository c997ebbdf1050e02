// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.potion;

/**
 * Named by PotionMeta only; nothing here makes one.
 */
public final class PotionData {
    private PotionData() {
    }
}
