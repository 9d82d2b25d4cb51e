// Stand-in for Bukkit's API: the handler a plugin sets on one of its commands.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
