// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.entity;

/**
 * An item lying in a world. SqizleCrates calls none of its members.
 */
public interface Item {
}
