/*
 * Handles /banque for players only. With no arguments it reports whether the player is under a
 * bank ban, the time left and any fine. When the first argument is payer or paye, it tries to
 * settle the fine from the Vault balance. The fine is read once, up front, from the ban manager
 * reached through the plugin's loan manager, and both branches use that value. Every path returns
 * true.
 */
package com.example.bankplugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /banque : état de l'interdiction bancaire du joueur, et /banque payer pour régler l'amende.
 */
public class BanqueCommand implements CommandExecutor {

    private final BankPlugin plugin;

    public BanqueCommand(BankPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Cette commande est réservée aux joueurs.");
            return true;
        }

        Player player = (Player) sender;
        UUID playerId = player.getUniqueId();
        BankBanManager banManager = plugin.getLoanManager().getBankBanManager();
        VaultHook vault = plugin.getVaultHook();
        // Read before branching, so the amount checked, withdrawn and reported is the same value;
        // a fine of zero or less counts as no fine.
        double fine = banManager.getFine(playerId);

        // Only the first argument is looked at: extra words are ignored, and any other first word
        // falls through to the status display.
        if (args.length > 0 && (args[0].equalsIgnoreCase("payer") || args[0].equalsIgnoreCase("paye"))) {
            if (fine <= 0) {
                player.sendMessage(ChatColor.GREEN + "Vous n'avez aucune amende à payer.");
            } else if (vault.getBalance(player) >= fine && vault.withdrawPlayer(player, fine)) {
                // payFine ne retire rien : l'amende est encaissée juste au-dessus.
                banManager.payFine(playerId);
                player.sendMessage(ChatColor.GREEN + "Amende de " + vault.formatAmount(fine) + " payée.");
            } else {
                // Reached both when the balance is below the fine and when the withdrawal itself
                // reports failure, so the message is the same for either case.
                player.sendMessage(ChatColor.RED + "Fonds insuffisants pour payer l'amende de " + vault.formatAmount(fine) + ".");
            }
            return true;
        }

        if (!banManager.isBanned(playerId)) {
            player.sendMessage(ChatColor.GREEN + "Vous n'êtes pas interdit bancaire.");
            return true;
        }
        player.sendMessage(ChatColor.RED + "Vous êtes interdit bancaire pour encore " +
                banManager.formatDuration(banManager.getRemainingBan(playerId)) + ".");
        // A banned player whose fine is zero sees only the remaining time, with no hint to pay.
        if (fine > 0) {
            player.sendMessage(ChatColor.GRAY + "Amende à payer : " + ChatColor.GOLD + vault.formatAmount(fine));
            player.sendMessage(ChatColor.YELLOW + "Tapez /banque payer pour la régler et lever l'interdiction.");
        }
        return true;
    }
}
