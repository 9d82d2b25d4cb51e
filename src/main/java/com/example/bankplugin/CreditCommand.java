/*
 * Handles the /credit command and its subcommands. With no arguments or with "help" it prints the
 * help text; "reload" re-reads the config and restarts the LoanManager scheduler; "score",
 * "prendre" and "paye"/"payer" require a Player and pass to LoanManager to show the credit score,
 * create a loan or repay one. VaultHook is used only to format amounts in messages. For "prendre",
 * the amount and the number of installments are checked against LoanManager's bounds before
 * createLoan is called.
 */
package com.example.bankplugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreditCommand implements CommandExecutor {

    private final BankPlugin plugin;

    public CreditCommand(BankPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch sends its own feedback and returns true, so Bukkit never falls back to the
     * usage text from plugin.yml.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is lowercased so "/credit SCORE" matches the lowercase case labels below.
        String sub = args[0].toLowerCase();

        // === reload ===
        if (sub.equals("reload")) {
            // Only players are checked here: the console always passes. A player needs op status
            // or the credit.reload permission.
            if (sender instanceof Player && !((Player) sender).isOp() && !sender.hasPermission("credit.reload")) {
                sender.sendMessage(ChatColor.RED + "Vous n'avez pas la permission d'utiliser cette commande.");
                return true;
            }
            // The order matters: the plugin config is reloaded first so reloadFromConfig reads the
            // new values, and the scheduler is then stopped and started again after those values
            // are in place.
            plugin.reloadConfig();
            plugin.getLoanManager().reloadFromConfig();
            plugin.getLoanManager().stopScheduler();
            plugin.getLoanManager().startScheduler();
            sender.sendMessage(ChatColor.GREEN + "Configuration rechargée !");
            return true;
        }

        // Reload is handled above this check so the console can run it; every remaining subcommand
        // needs a player UUID.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Cette commande est réservée aux joueurs.");
            return true;
        }

        Player player = (Player) sender;
        UUID playerId = player.getUniqueId();
        LoanManager loanManager = plugin.getLoanManager();

        switch(sub) {
            case "help":
                sendHelp(sender);
                return true;

            case "score": {
                PlayerCreditScore score = loanManager.getCreditScore(playerId);
                // Falls back to 50 when loan.eligibility.minScore is missing from the config.
                double minScore = plugin.getConfig().getDouble("loan.eligibility.minScore", 50);

                player.sendMessage(ChatColor.YELLOW + "------ Score de crédit ------");
                player.sendMessage(ChatColor.GRAY + "Score actuel : " + ChatColor.GOLD +
                        String.format("%.1f", score.getScore()) + ChatColor.GRAY + " / " +
                        plugin.getConfig().getDouble("loan.creditScore.maxScore", 150));

                // 🔹 Affichage du multiplicateur de taux d'intérêt
                double interestMultiplier = score.getInterestMultiplier();
                String tauxAffiche = String.format("x%.2f", interestMultiplier);
                // Turns the multiplier into a percentage difference. For example, 1.15 displays as
                // "x1.15 (+15%)". For 0.90, percentDiff is -10, so signe stays empty and the minus
                // sign comes from the number itself: "x0.90 (-10%)".
                double percentDiff = (interestMultiplier - 1.0) * 100.0;
                String signe = percentDiff >= 0 ? "+" : "";
                player.sendMessage(ChatColor.GRAY + "Taux d'intérêt appliqué : " + ChatColor.AQUA +
                        tauxAffiche + ChatColor.GRAY + " (" + signe + String.format("%.0f", percentDiff) + "%)");

                // The eligibility line compares against the same minScore shown in the "score
                // requis" message, and the bound is inclusive.
                if(score.getScore() >= minScore) {
                    player.sendMessage(ChatColor.GREEN + "Éligible pour de nouveaux crédits !");
                } else {
                    player.sendMessage(ChatColor.RED + "Non éligible (score requis : " + String.format("%.1f", minScore) + ")");
                }
                player.sendMessage(ChatColor.GRAY + "Paiements réussis : " + ChatColor.GREEN + score.getSuccessfulPayments());
                player.sendMessage(ChatColor.GRAY + "Paiements manqués : " + ChatColor.RED + score.getMissedPayments());
                player.sendMessage(ChatColor.GRAY + "Défauts : " + ChatColor.DARK_RED + score.getDefaults());
                player.sendMessage(ChatColor.YELLOW + "-----------------------------");
                return true;
            }

            case "prendre": {
                if (args.length < 3) {
                    player.sendMessage(ChatColor.RED + "Usage : /credit prendre <montant> <échéances>");
                    return true;
                }

                double montant;
                int echeances;
                try {
                    // A comma is accepted as the decimal separator, so "1,5" parses as 1.5.
                    // Non-numeric text ends in the catch below.
                    montant = Double.parseDouble(args[1].replace(",", "."));
                    echeances = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + "Montant ou échéances invalide.");
                    return true;
                }

                // Both bounds are inclusive: an amount exactly equal to getMinAmount() or
                // getMaxAmount() is accepted.
                if (montant < loanManager.getMinAmount() || montant > loanManager.getMaxAmount()) {
                    player.sendMessage(ChatColor.RED + "Montant invalide. Doit être entre " +
                            plugin.getVaultHook().formatAmount(loanManager.getMinAmount()) + " et " +
                            plugin.getVaultHook().formatAmount(loanManager.getMaxAmount()));
                    return true;
                }

                if (echeances < loanManager.getMinInstallments() || echeances > loanManager.getMaxInstallments()) {
                    player.sendMessage(ChatColor.RED + "Échéances invalides. Doit être entre " +
                            loanManager.getMinInstallments() + " et " + loanManager.getMaxInstallments());
                    return true;
                }

                // A null result means LoanManager refused the request; the player sees only a
                // generic refusal, without a reason.
                Loan newLoan = loanManager.createLoan(playerId, montant, echeances);
                if (newLoan != null) {
                    player.sendMessage(ChatColor.GREEN + "✅ Crédit accordé : " +
                            plugin.getVaultHook().formatAmount(montant) + " sur " + echeances + " échéances.");
                } else {
                    player.sendMessage(ChatColor.RED + "Demande de crédit refusée.");
                }
                return true;
            }

            // "paye" and "payer" are aliases that run the same branch.
            case "paye":
            case "payer": {
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage : /credit paye <montant>");
                    return true;
                }

                double montantPaye;
                try {
                    montantPaye = Double.parseDouble(args[1].replace(",", "."));
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + "Montant invalide.");
                    return true;
                }

                // repayLoan returns the amount actually repaid, which is what gets displayed; a
                // result of zero or less is reported as insufficient funds or no loan to repay.
                double repaid = loanManager.repayLoan(playerId, montantPaye);
                if (repaid > 0) {
                    player.sendMessage(ChatColor.GREEN + "Vous avez remboursé " + plugin.getVaultHook().formatAmount(repaid));
                } else {
                    player.sendMessage(ChatColor.RED + "Paiement échoué : fonds insuffisants ou aucun prêt à rembourser.");
                }
                return true;
            }

            default:
                player.sendMessage(ChatColor.RED + "Commande inconnue. Utilisez /credit help");
                return true;
        }
    }

    /**
     * The help text is the same for every sender and lists the reload line even to players who
     * lack the permission.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "---- CreditPlugin ----");
        sender.sendMessage(ChatColor.AQUA + "/credit score " + ChatColor.GRAY + "- Voir votre score de crédit");
        sender.sendMessage(ChatColor.AQUA + "/credit prendre <montant> <échéances> " + ChatColor.GRAY + "- Demander un crédit");
        sender.sendMessage(ChatColor.AQUA + "/credit paye <montant> " + ChatColor.GRAY + "- Rembourser un montant");
        sender.sendMessage(ChatColor.AQUA + "/credit reload " + ChatColor.GRAY + "- Recharger la config (OP)");
        sender.sendMessage(ChatColor.YELLOW + "---------------------");
    }
}
