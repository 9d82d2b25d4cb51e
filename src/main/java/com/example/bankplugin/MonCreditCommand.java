/*
 * Answers a player's command with a summary of their unpaid loans. It asks the LoanManager for the
 * active loans and prints each one's principal, interest, installments and time to the next
 * payment. It then prints the total still owed, the credit score grade and score, and usage hints.
 * Console senders are refused, and a player with no active loans gets only a short hint.
 */
package com.example.bankplugin;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MonCreditCommand implements CommandExecutor {
    private final BankPlugin plugin;

    public MonCreditCommand(BankPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console has no UUID and no loans, so only players are handled.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cCette commande est réservée aux joueurs.");
            return true;
        }

        Player player = (Player) sender;
        LoanManager loanManager = plugin.getLoanManager();

        // Récupérer les prêts actifs du joueur
        List<Loan> activeLoans = loanManager.getActiveLoans(player.getUniqueId());

        if (activeLoans.isEmpty()) {
            player.sendMessage("§7Vous n'avez aucun crédit en cours.");
            player.sendMessage("§7Utilisez §e/credit prendre <montant> <échéances> §7pour contracter un crédit.");
            return true;
        }

        player.sendMessage("§6=== §lVos Crédits en Cours §6===");
        player.sendMessage("");

        double totalRemaining = 0;
        // Numbers loans from 1 in list order just for display; the numbers are not stable
        // identifiers.
        int loanCount = 0;

        for (Loan loan : activeLoans) {
            loanCount++;
            
            // Calculer les informations du prêt
            double principal = loan.getPrincipal();
            // Interest is total minus principal: a principal of 1000 with a total of 1220 shows
            // 220.
            double interest = loan.getTotalAmountWithInterest() - principal;
            // The rate is stored as a fraction, so 0.22 shows as 22.0%.
            double interestPercent = loan.getInterestRate() * 100;
            
            // Calculer le temps avant le prochain paiement
            long timeUntilNext = loan.getNextPaymentTime() - System.currentTimeMillis();
            // An overdue time is clamped to 0, which formatTime shows as "Maintenant".
            String timeString = formatTime(Math.max(0, timeUntilNext));
            
            player.sendMessage("§e▶ Crédit #" + loanCount);
            player.sendMessage("  §7Somme demandée: §f" + String.format("%.2f", principal));
            player.sendMessage("  §7Intérêts: §f" + String.format("%.2f", interest) + " §7(§f" + String.format("%.1f", interestPercent) + "%§7)");
            player.sendMessage("  §7Total: §f" + String.format("%.2f", loan.getTotalAmountWithInterest()));
            player.sendMessage("  §7Échéances restantes: §f" + loan.getRemainingInstallments() + "§7/§f" + loan.getTotalInstallments());
            player.sendMessage("  §7Montant par échéance: §f" + String.format("%.2f", loan.getInstallmentAmount()));
            player.sendMessage("  §7Temps avant prochaine échéance: §f" + timeString);
            player.sendMessage("  §7Restant à payer: §c" + String.format("%.2f", loan.getRemainingAmount()));
            player.sendMessage("");
            
            // Sums what is left on each displayed loan for the summary line.
            totalRemaining += loan.getRemainingAmount();
        }

        player.sendMessage("§6📊 Résumé:");
        player.sendMessage("  §7• Nombre de crédits: §f" + loanCount);
        player.sendMessage("  §7• Total restant à payer: §c" + String.format("%.2f", totalRemaining));
        
        // Afficher le score de crédit
        PlayerCreditScore creditScore = loanManager.getCreditScore(player.getUniqueId());
        // getCreditScore creates a score if none exists; the "/150" is fixed text and is not read
        // from the score.
        player.sendMessage("  §7• Score de crédit: " + creditScore.getGrade() + " §7(" + 
            String.format("%.0f", creditScore.getScore()) + "/150)");
        
        player.sendMessage("");
        player.sendMessage("§7💡 Utilisez §e/credit paye [montant] §7pour rembourser");
        player.sendMessage("§7💡 Utilisez §e/credit score §7pour voir votre score détaillé");

        return true;
    }

    /**
     * Formate un temps en millisecondes en format lisible
     */
    private String formatTime(long millis) {
        // Zero or negative input means the payment is due now.
        if (millis <= 0) {
            return "Maintenant";
        }

        // Each unit is the whole duration, so the smaller unit takes a remainder: 3,725,000 ms
        // gives 1 hour and 62 % 60 = 2 minutes, shown as "1h 2m".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);

        if (hours > 0) {
            return hours + "h " + (minutes % 60) + "m";
        } else if (minutes > 0) {
            // For example, 95,000 ms has 0 hours and 1 minute, so it shows as "1m 35s".
            return minutes + "m " + (seconds % 60) + "s";
        } else {
            return seconds + "s";
        }
    }
}
