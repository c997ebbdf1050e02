package org.raldenor.sqizlecrates.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;

public class MessageUtils {
    // Default color formatting codes
    private static final String SUCCESS_COLOR = "&a";
    private static final String ERROR_COLOR = "&c";
    private static final String WARNING_COLOR = "&e";
    private static final String INFO_COLOR = "&b";
    private static final String HIGHLIGHT_COLOR = "&6";
    private static final String SUBTLE_COLOR = "&7";

    /**
     * Gets the chat prefix from settings
     *
     * @return The formatted chat prefix
     */
    public static String getPrefix() {
        // The plugin instance must already be set before any message is built.
        SqizleCrates plugin = SqizleCrates.getInstance();

        // Settings are read on every call, so a changed prefix applies at once. If the prefix is
        // disabled, the result is empty with no trailing space.
        if (plugin.getConfigManager().getSettings().isChatPrefixEnabled()) {
            String prefix = plugin.getConfigManager().getSettings().getChatPrefix();
            return ColorUtils.color(prefix) + " ";
        }

        return "";
    }

    /**
     * Formats a message with the appropriate prefix
     *
     * @param message The message to format
     * @return The formatted message
     */
    public static String formatMessage(String message) {
        return getPrefix() + message;
    }

    /**
     * Formats a message with the prefix and applies hex colors
     *
     * @param message The message to format
     * @return The formatted and colored message
     */
    public static String formatColoredMessage(String message) {
        // Only this path colors the message. The prefix is colored separately in getPrefix, and
        // formatMessage leaves the message's color codes as they are.
        return getPrefix() + ColorUtils.color(message);
    }

    /**
     * Creates a success message
     *
     * @param message The message text
     * @return The formatted success message
     */
    public static String successMessage(String message) {
        // The color code goes in front before coloring, so it is translated together with the
        // text, and codes inside the message override it from that point on.
        return formatColoredMessage(SUCCESS_COLOR + message);
    }

    /**
     * Creates an error message
     *
     * @param message The message text
     * @return The formatted error message
     */
    public static String errorMessage(String message) {
        return formatColoredMessage(ERROR_COLOR + message);
    }

    /**
     * Creates a warning message
     *
     * @param message The message text
     * @return The formatted warning message
     */
    public static String warningMessage(String message) {
        return formatColoredMessage(WARNING_COLOR + message);
    }

    /**
     * Creates an info message
     *
     * @param message The message text
     * @return The formatted info message
     */
    public static String infoMessage(String message) {
        return formatColoredMessage(INFO_COLOR + message);
    }

    /**
     * Highlights important text in messages
     *
     * @param text The text to highlight
     * @return The highlighted text
     */
    public static String highlight(String text) {
        // The &6 is not translated here, so it only takes effect when the result is embedded in
        // text that later goes through ColorUtils.color, as the send methods do. RESET returns to the
        // default color, not to the surrounding message color.
        return HIGHLIGHT_COLOR + text + ChatColor.RESET;
    }

    /**
     * Makes text subtle (gray) for less important information
     *
     * @param text The text to make subtle
     * @return The subtle text
     */
    public static String subtle(String text) {
        return SUBTLE_COLOR + text + ChatColor.RESET;
    }

    /**
     * Sends a success message to a player
     *
     * @param player The player to send the message to
     * @param message The message text
     */
    public static void sendSuccess(Player player, String message) {
        player.sendMessage(successMessage(message));
    }

    /**
     * Sends an error message to a player
     *
     * @param player The player to send the message to
     * @param message The message text
     */
    public static void sendError(Player player, String message) {
        player.sendMessage(errorMessage(message));
    }

    /**
     * Sends a warning message to a player
     *
     * @param player The player to send the message to
     * @param message The message text
     */
    public static void sendWarning(Player player, String message) {
        player.sendMessage(warningMessage(message));
    }

    /**
     * Sends an info message to a player
     *
     * @param player The player to send the message to
     * @param message The message text
     */
    public static void sendInfo(Player player, String message) {
        player.sendMessage(infoMessage(message));
    }
}
