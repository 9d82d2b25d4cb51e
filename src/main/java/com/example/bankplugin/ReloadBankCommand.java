/*
 * Handles the admin-only bank reload command: reloads the config, then the ban and loan settings,
 * and restarts the loan scheduler.
 */
package com.example.bankplugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadBankCommand implements CommandExecutor {
    private final BankPlugin plugin;
    public ReloadBankCommand(BankPlugin plugin) {this.plugin = plugin;}
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bankplugin.admin")) {
            sender.sendMessage("§cVous n'avez pas la permission.");
            // Returning true in both branches tells Bukkit the command was handled, so the
            // plugin.yml usage text is never shown.
            return true;
        }
        plugin.reloadConfig();
        plugin.getLoanManager().getBankBanManager().reload();
        plugin.getLoanManager().reloadFromConfig();
        plugin.getLoanManager().stopScheduler();
        plugin.getLoanManager().startScheduler();
        sender.sendMessage("§aBankPlugin : configuration rechargée.");
        return true;
    }
}
