// Stand-in for Bukkit's API: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin owner) { this.owner = owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    // A disabled plugin's commands, or one with no executor, are refused.
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit uses the plugin itself as executor when none is set, and throws when the plugin
        // is disabled.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Command /" + label + " is not available.");
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
