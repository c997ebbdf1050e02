// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();
}
