// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * Equal when world and coordinates are equal.
 */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location other)) return false;
        // This compares with ==, so 0.0 equals -0.0 and NaN equals nothing. Bukkit compares the
        // bit patterns, and also pitch and yaw, which this stub lacks.
        return Objects.equals(world, other.world) && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
