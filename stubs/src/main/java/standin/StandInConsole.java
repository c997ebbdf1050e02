// Stand-in server (stubs/): the console as a command sender.
package standin;

import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Has every permission; what it is sent is printed with colour codes stripped.
 */
final class StandInConsole implements ConsoleCommandSender {
    private final PrintStream out;

    StandInConsole(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println(ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
