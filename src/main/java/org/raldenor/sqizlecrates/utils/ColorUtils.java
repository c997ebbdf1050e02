package org.raldenor.sqizlecrates.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;

/**
 * Utility class for handling Minecraft color codes and custom hex colors
 */
public class ColorUtils {

    /**
     * Matches "#RRGGBB" with an optional leading "&", in any case (e.g. "&#ff8800" or "#FF8800"),
     * so the "&" is consumed with the hex code.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("(?i)(?:&|)#([0-9A-F]{6})");

    // Default colors for messages
    private static final String SUCCESS_COLOR = "&a";
    private static final String ERROR_COLOR = "&c";
    private static final String WARNING_COLOR = "&e";
    private static final String INFO_COLOR = "&b";
    private static final String HIGHLIGHT_COLOR = "&6";
    private static final String SUBTLE_COLOR = "&7";

    /**
     * Translates color codes in a string, including hex colors
     * Supports formats: &color, #hexcolor, &#hexcolor
     */
    public static String color(String text) {
        // Null gives an empty string rather than null, so callers can concatenate the result
        // directly.
        if (text == null) return "";

        // Handle hex colors first
        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuffer buffer = new StringBuffer();

        // Hex runs are replaced before the "&" pass, so "&#RRGGBB" leaves no stray "&" behind.
        while (matcher.find()) {
            String hexCode = matcher.group(1);
            matcher.appendReplacement(buffer, ChatColor.of("#" + hexCode).toString());
        }
        matcher.appendTail(buffer);

        // Now handle regular color codes
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    /**
     * Translates color codes in an array of strings
     */
    public static String[] color(String... texts) {
        String[] coloredTexts = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            coloredTexts[i] = color(texts[i]);
        }
        return coloredTexts;
    }

    /**
     * Gets the prefix from config and applies colors
     */
    public static String getPrefix() {
        // The config is read on every call, so prefix changes apply without caching.
        SqizleCrates plugin = SqizleCrates.getInstance();
        if (plugin.getConfigManager().getSettings().isChatPrefixEnabled()) {
            String prefix = plugin.getConfigManager().getSettings().getChatPrefix();
            // A trailing space separates the prefix from the message; a disabled prefix adds
            // nothing.
            return color(prefix) + " ";
        }
        return "";
    }

    /**
     * Formats an already colored message with the chat prefix
     */
    public static String formatMessage(String message) {
        // The message is not run through color(), so raw "&" codes in it stay literal.
        return getPrefix() + message;
    }

    /**
     * Formats a message with the chat prefix and colors
     */
    public static String formatColoredMessage(String message) {
        return getPrefix() + color(message);
    }

    /**
     * Creates a success message
     */
    public static String successMessage(String message) {
        // The default color is prepended before translation, so any codes inside the message come
        // later and override it.
        return formatColoredMessage(SUCCESS_COLOR + message);
    }

    /**
     * Creates an error message
     */
    public static String errorMessage(String message) {
        return formatColoredMessage(ERROR_COLOR + message);
    }

    /**
     * Creates a warning message
     */
    public static String warningMessage(String message) {
        return formatColoredMessage(WARNING_COLOR + message);
    }

    /**
     * Creates an info message
     */
    public static String infoMessage(String message) {
        return formatColoredMessage(INFO_COLOR + message);
    }

    /**
     * Creates a highlighted text (for names, keys, etc.)
     */
    public static String highlight(String text) {
        // The "&6" stays untranslated here, so the result only renders once it passes through
        // color(), e.g. inside successMessage().
        return HIGHLIGHT_COLOR + text + ChatColor.of("#FFFFFF"); // Reset to white
    }

    /**
     * Creates a subtle text (for descriptions)
     */
    public static String subtle(String text) {
        return SUBTLE_COLOR + text + ChatColor.of("#FFFFFF"); // Reset to white
    }

    /**
     * Shorthand methods for common message types
     */
    public static void sendSuccess(Player player, String message) {
        player.sendMessage(successMessage(message));
    }

    public static void sendError(Player player, String message) {
        player.sendMessage(errorMessage(message));
    }

    public static void sendWarning(Player player, String message) {
        player.sendMessage(warningMessage(message));
    }

    public static void sendInfo(Player player, String message) {
        player.sendMessage(infoMessage(message));
    }
}
