/*
 * A command branch, given the sender and the full argument array.
 */
package org.raldenor.sqizlecrates.commands;

import org.bukkit.command.CommandSender;

public interface SubCommand {
    boolean onCommand(CommandSender sender, String[] args);
}
