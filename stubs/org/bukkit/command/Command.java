// Stand-in for Bukkit's API: a command that can be typed.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
