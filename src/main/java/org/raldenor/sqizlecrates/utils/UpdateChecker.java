/*
 * Reads one version string from a configured address on a background task and logs whether it
 * equals the plug-in's declared version. The flag, the address and the running version are all
 * read on the caller's thread, so the task itself only reads the stream and logs.
 */
package org.raldenor.sqizlecrates.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.raldenor.sqizlecrates.SqizleCrates;

/**
 * Compares the running version with the first line of text at config.yml's update-url.
 */
public class UpdateChecker {
    private final SqizleCrates plugin;

    public UpdateChecker(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads off the main thread; a missing address or a failed read is reported and nothing else
     * happens.
     */
    public void checkForUpdates() {
        if (!plugin.getConfigManager().getSettings().isCheckUpdates()) {
            return;
        }
        // A missing update-url and an empty one take the same path, which is logged synchronously.
        String url = plugin.getConfig().getString("update-url", "");
        if (url.isEmpty()) {
            plugin.getLogger().info("No update-url set, skipping the update check.");
            return;
        }
        String currentVersion = plugin.getDescription().getVersion();
        CompletableFuture.runAsync(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    URI.create(url).toURL().openStream(), StandardCharsets.UTF_8))) {
                String latestVersion = reader.readLine();
                if (latestVersion == null || latestVersion.isBlank()) {
                    throw new IOException("no version found");
                }
                // readLine has already dropped the newline and trim removes surrounding spaces, so
                // "2.0.0\n" yields "2.0.0".
                latestVersion = latestVersion.trim();
                // This is plain string equality, so any other text, e.g. "2.0.0" against a running
                // "1.0.0", counts as a new version.
                if (latestVersion.equals(currentVersion)) {
                    plugin.getLogger().info("You are running the latest version (" + currentVersion + ").");
                } else {
                    plugin.getLogger().info("A new version is available: " + latestVersion + " (running " + currentVersion + ").");
                }
            } catch (IOException | IllegalArgumentException e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            }
        });
    }
}
