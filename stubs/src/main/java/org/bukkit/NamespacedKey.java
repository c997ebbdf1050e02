// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // This stub does no check, unlike Bukkit, which rejects a namespace or key with characters
        // outside its allowed set, such as uppercase letters.
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
