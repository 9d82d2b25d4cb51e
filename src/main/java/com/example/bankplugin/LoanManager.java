/*
 * Keeps each player's loans and credit score in memory, with a ban manager, and runs the loan
 * cycle on Bukkit timers. The constructor reads settings, merges stored data and starts three
 * repeating tasks. The first, on the main thread, takes due installments, charges penalties and
 * defaults loans that miss too often. The second saves everything asynchronously every 300
 * seconds. The third adds points to low scores. createLoan validates a request before paying the
 * player, and repayLoan takes money back. Most changes to a loan or score end with saveData, which
 * passes this manager and the ban manager to the DataManager.
 */
package com.example.bankplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class LoanManager {

    private final BankPlugin plugin;
    /**
     * Loan lists per player UUID; getPlayerLoans creates an empty list on first access, and
     * removeLoan drops the entry once its last loan is removed.
     */
    private final Map<UUID, List<Loan>> playerLoans;
    /**
     * Scores are created on first lookup by getOrCreateCreditScore; no method in this class
     * removes an entry.
     */
    private final Map<UUID, PlayerCreditScore> creditScores;
    /**
     * The three task handles are null while no scheduler is running; stopScheduler cancels them
     * and sets them back to null.
     */
    private BukkitTask paymentTask;
    private BukkitTask saveTask;
    private BukkitTask creditRecoveryTask;
    /**
     * Owned by this manager; loadData fills its ban collections in place, and saveData passes it
     * along so bans are saved with the loans.
     */
    private final BankBanManager bankBanManager;

    // Configuration
    private double defaultFine = 500.0;
    /**
     * These starting values equal the fallbacks in loadConfiguration, which the constructor calls,
     * so they hold only until that call.
     */
    private double minAmount = 1000.0;
    private double maxAmount = 10000.0;
    private int minInstallments = 2;
    private int maxInstallments = 24;
    /**
     * Used in three units: ×20 as the timer period in ticks, ×1000 as the loan's interval in
     * milliseconds, and divided by 86400 to prorate the daily negative-balance penalty.
     */
    private int paymentIntervalSeconds = 60;
    private double baseInterestRate = 0.1;
    private boolean allowNegativeBalance = false;
    private double negativeBalanceLimit = -500.0;

    // Système de pénalités
    private double missedPaymentPenalty = 0.05;
    /**
     * A fraction of the negative balance charged per day, so 0.02 on a balance of -1000 is 20 per
     * day.
     */
    private double negativeBalancePenalty = 0.02;
    /**
     * A loan is defaulted in the same run in which its count of consecutive missed payments
     * reaches this value, so with 3 the third miss in a row triggers it.
     */
    private int maxConsecutiveMissed = 3;

    // Restrictions
    private double minBalanceForLoan = 0.0;
    /**
     * Only loans that are not fully paid count toward this limit, since validation uses
     * getActiveLoans.
     */
    private int maxLoansPerPlayer = 2;
    /**
     * When false, no score is updated, the interest rate is not multiplied by the score factor,
     * and the minimum-score eligibility check is skipped.
     */
    private boolean creditScoreEnabled = true;

    /**
     * The order matters: the ban manager must exist before loadData fills its collections, and the
     * configuration must be read before startScheduler uses the payment interval.
     */
    public LoanManager(BankPlugin plugin) {
        this.plugin = plugin;
        this.playerLoans = new ConcurrentHashMap<>();
        this.creditScores = new ConcurrentHashMap<>();
        this.bankBanManager = new BankBanManager(plugin);
        loadConfiguration();
        loadData();
        startScheduler();
    }

    private void loadConfiguration() {
        // Rereads the file from disk, so each call picks up edits; every getter falls back to its
        // default when a key is missing.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();
        minAmount = config.getDouble("loan.minAmount", 1000.0);
        maxAmount = config.getDouble("loan.maxAmount", 10000.0);
        minInstallments = config.getInt("loan.minInstallments", 2);
        maxInstallments = config.getInt("loan.maxInstallments", 24);
        paymentIntervalSeconds = config.getInt("loan.paymentIntervalSeconds", 60);
        baseInterestRate = config.getDouble("loan.baseInterestRate", 0.1);
        allowNegativeBalance = config.getBoolean("loan.allowNegativeBalance", false);
        negativeBalanceLimit = config.getDouble("loan.negativeBalanceLimit", -500.0);
        missedPaymentPenalty = config.getDouble("loan.penaltySystem.missedPaymentPenalty", 0.05);
        negativeBalancePenalty = config.getDouble("loan.penaltySystem.negativeBalancePenalty", 0.02);
        maxConsecutiveMissed = config.getInt("loan.penaltySystem.maxConsecutiveMissed", 3);
        defaultFine = config.getDouble("loan.penaltySystem.defaultFine", 500.0);
        minBalanceForLoan = config.getDouble("loan.restrictions.minBalanceForLoan", 0.0);
        maxLoansPerPlayer = config.getInt("loan.restrictions.maxLoansPerPlayer", 2);
        creditScoreEnabled = config.getBoolean("loan.restrictions.creditScoreEnabled", true);
    }

    private void loadData() {
        DataManager dataManager = plugin.getDataManager();
        // putAll merges the stored entries into the current maps instead of replacing them.
        playerLoans.putAll(dataManager.loadLoans());
        creditScores.putAll(dataManager.loadScores());
        // Passes the ban manager's own collections, which the DataManager fills in place.
        dataManager.loadBans(bankBanManager.getBannedPlayers(), bankBanManager.getPlayerBanCount());
    }

    /**
     * Called after most changes, by the autosave task and by stopScheduler, so stored data follows
     * memory closely.
     */
    public void saveData() {
        plugin.getDataManager().saveAll(this, bankBanManager);
    }

    private void startAutoSave() {
        saveTask = new BukkitRunnable() {
            @Override
            public void run() {
                saveData();
                plugin.getLogger().info("Sauvegarde automatique effectuée");
            }
        }.runTaskTimerAsynchronously(plugin, 20L * 300, 20L * 300);
    }

    /**
     * Only refreshes the field values; running timers keep the interval and recovery settings they
     * were started with until startScheduler runs again.
     */
    public void reloadFromConfig() { loadConfiguration(); }
    public BankBanManager getBankBanManager() { return bankBanManager; }

    public double getMinAmount() { return minAmount; }
    public double getMaxAmount() { return maxAmount; }
    public int getMinInstallments() { return minInstallments; }
    public int getMaxInstallments() { return maxInstallments; }
    public int getPaymentIntervalSeconds() { return paymentIntervalSeconds; }
    public double getBaseInterestRate() { return baseInterestRate; }

    public void startScheduler() {
        // Restarting goes through stopScheduler, which cancels every task and saves; the autosave
        // and recovery tasks are started again below with the payment task.
        if (paymentTask != null) stopScheduler();
        paymentTask = new BukkitRunnable() {
            @Override
            public void run() {
                processAllPayments();
                checkNegativeBalancePenalties();
            }
        }.runTaskTimer(plugin, 20L * paymentIntervalSeconds, 20L * paymentIntervalSeconds);
        startAutoSave();
        startCreditRecovery();
        plugin.getLogger().info("Scheduler de paiements démarré (intervalle: " + paymentIntervalSeconds + "s)");
    }

    public void stopScheduler() {
        if (paymentTask != null) {
            // An IllegalStateException from cancel is ignored so that the other tasks are still
            // cancelled and the final save still runs.
            try { paymentTask.cancel(); } catch (IllegalStateException e) {}
            paymentTask = null;
        }
        if (saveTask != null) {
            try { saveTask.cancel(); } catch (IllegalStateException e) {}
            saveTask = null;
        }
        if (creditRecoveryTask != null) {
            try { creditRecoveryTask.cancel(); } catch (IllegalStateException e) {}
            creditRecoveryTask = null;
        }
        saveData();
        plugin.getLogger().info("Scheduler de paiements arrêté");
    }

    // ===== Création de crédit =====

    public Loan createLoan(UUID playerId, double amount, int installments) {
        // Returns null when the request is allowed; otherwise the message is shown only to an
        // online player, and the caller gets null instead of a loan.
        String error = validateLoanRequest(playerId, amount, installments);
        if (error != null) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
            if (player.isOnline()) player.getPlayer().sendMessage("§c" + error);
            return null;
        }

        // The rate is worked out before the loan is added, but the score's loan counter is updated
        // after it.
        double interestRate = calculateInterestRate(playerId, installments);
        // The interval is converted to milliseconds, so 60 seconds becomes 60000.
        Loan loan = new Loan(playerId, amount, interestRate, installments, paymentIntervalSeconds * 1000L);
        getPlayerLoans(playerId).add(loan);

        if (creditScoreEnabled) getOrCreateCreditScore(playerId).addLoan();

        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        // The principal is credited through the Vault hook only after the loan is recorded in
        // memory.
        plugin.getVaultHook().depositPlayer(player, amount);
        plugin.getLogger().info("Crédit créé pour " + player.getName() + " : " + amount + " sur " + installments + " échéances.");
        saveData();
        return loan;
    }

    /**
     * Checks run in a fixed order (ban, amount, installment count, balance, active-loan count,
     * score), and the first failure gives the message.
     */
    private String validateLoanRequest(UUID playerId, double amount, int installments) {
        if (bankBanManager.isBanned(playerId)) {
            long remaining = bankBanManager.getRemainingBan(playerId);
            // Truncating division: 90,000,000 ms gives 1 day, and (90,000,000 / 3,600,000) % 24 =
            // 25 % 24 = 1 hour.
            long days = remaining / 1000 / 60 / 60 / 24;
            long hours = (remaining / 1000 / 60 / 60) % 24;
            return "Vous êtes interdit bancaire pour encore " + days + "j " + hours + "h.";
        }

        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        double currentBalance = plugin.getVaultHook().getBalance(player);

        // Both bounds are inclusive, so with the defaults both 1000 and 10000 are accepted.
        if (amount < minAmount || amount > maxAmount)
            return "Montant invalide (" + plugin.getVaultHook().formatAmount(minAmount) + " - " + plugin.getVaultHook().formatAmount(maxAmount) + ")";
        if (installments < minInstallments || installments > maxInstallments)
            return "Nombre d'échéances invalide (" + minInstallments + " - " + maxInstallments + ")";
        // With the default minimum of 0, only a negative balance is refused.
        if (currentBalance < minBalanceForLoan)
            return "Solde minimum requis : " + plugin.getVaultHook().formatAmount(minBalanceForLoan);

        if (getActiveLoans(playerId).size() >= maxLoansPerPlayer)
            return "Nombre maximum de crédits simultanés atteint (" + maxLoansPerPlayer + ")";

        if (creditScoreEnabled) {
            PlayerCreditScore score = getOrCreateCreditScore(playerId);
            // This threshold comes from loan.eligibility.minScore and is read again on each
            // request; the recovery task uses its own key, creditRecovery.minScore.
            double minScore = plugin.getConfig().getDouble("loan.eligibility.minScore", 50.0);
            if (score.getScore() < minScore) {
                long interval = plugin.getConfig().getLong("creditRecovery.recoveryInterval", 300);
                double recoveryAmount = plugin.getConfig().getDouble("creditRecovery.recoveryAmount", 1.0);
                // Integer division: 300 seconds shows as "5 minute(s)" and 90 seconds as "1
                // minute(s)".
                String time = interval >= 60 ? (interval / 60) + " minute(s)" : interval + " seconde(s)";
                return ChatColor.RED + "Score de crédit insuffisant (" + String.format("%.1f", score.getScore())
                        + "/" + String.format("%.1f", minScore) + ").\n"
                        + ChatColor.GRAY + "💡 Vous regagnez automatiquement " + recoveryAmount
                        + " point(s) de crédit toutes les " + time + ".";
            }
        }
        return null;
    }

    private double calculateInterestRate(UUID playerId, int installments) {
        // One point of interest is added per installment: a base of 0.1 with 12 installments gives
        // 0.22, which is then multiplied by the score's multiplier.
        double rate = baseInterestRate + (installments * 0.01);
        if (creditScoreEnabled) rate *= getOrCreateCreditScore(playerId).getInterestMultiplier();
        return rate;
    }

    // ===== Paiements =====

    private void processAllPayments() {
        // Both the values and each list are copied, so removeLoan can change the map and the lists
        // during the loop.
        for (List<Loan> loans : new ArrayList<>(playerLoans.values())) {
            for (Loan loan : new ArrayList<>(loans)) {
                if (loan.isPaymentDue() && !loan.isFullyPaid()) processPayment(loan);
                // Fully paid loans are removed first; only an unpaid loan is checked against the
                // missed-payment limit.
                if (loan.isFullyPaid()) {
                    removeLoan(loan);
                } else if (loan.getConsecutiveMissedPayments() >= maxConsecutiveMissed) {
                    handleDefaultedLoan(loan);
                    // The defaulted loan is dropped along with its unpaid remainder once the
                    // default is recorded.
                    removeLoan(loan);
                }
            }
        }
    }

    private void processPayment(Loan loan) {
        // Checks the due time again beside isPaymentDue, so an installment is never taken early.
        if (System.currentTimeMillis() < loan.getNextPaymentTime()) return;
        OfflinePlayer player = Bukkit.getOfflinePlayer(loan.getPlayerId());
        double installmentAmount = loan.getDueInstallmentAmount();
        double balance = plugin.getVaultHook().getBalance(player);

        // Only a full installment is taken; a balance short by any amount counts as a miss and
        // none of it is withdrawn.
        if (balance >= installmentAmount) {
            // If the withdrawal fails, nothing is recorded: there is no payment, no miss and no
            // penalty.
            if (plugin.getVaultHook().withdrawPlayer(player, installmentAmount)) {
                loan.makePayment();
                if (creditScoreEnabled) getOrCreateCreditScore(loan.getPlayerId()).addSuccessfulPayment();
                if (player.isOnline()) player.getPlayer().sendMessage("§a✓ Paiement automatique effectué : " + plugin.getVaultHook().formatAmount(installmentAmount));
                plugin.getLogger().info("Paiement automatique pour " + player.getName() + ": " + installmentAmount);
            }
        } else {
            loan.addMissedPayment();
            if (creditScoreEnabled) getOrCreateCreditScore(loan.getPlayerId()).addMissedPayment();
            // The penalty is a fraction of the installment: 500 × 0.05 = 25 is added to the loan.
            double penalty = installmentAmount * missedPaymentPenalty;
            loan.applyPenalty(penalty);
            if (player.isOnline()) {
                player.getPlayer().sendMessage("§c⚠ Paiement manqué ! Fonds insuffisants.");
                player.getPlayer().sendMessage("§7Pénalité appliquée : §c" + plugin.getVaultHook().formatAmount(penalty));
            }
            plugin.getLogger().warning("Paiement manqué pour " + loan.getPlayerId() + ": pénalité=" + penalty);
        }
    }

    /**
     * Returns the amount actually repaid, or 0 when the player has no loans or a balance below the
     * requested amount.
     */
    public double repayLoan(UUID playerId, double amount) {
        List<Loan> loans = getPlayerLoans(playerId);
        if (loans == null || loans.isEmpty()) return 0;
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        double balance = plugin.getVaultHook().getBalance(player);
        if (balance < amount) return 0;

        double totalRepaid = 0;
        double remaining = amount;

        // Pays loans in list order. With 1500 against remaining amounts of 1000 and 2000, the
        // first loan takes 1000 and is removed, and the second takes 500.
        for (Loan loan : new ArrayList<>(loans)) {
            if (remaining <= 0) break;
            double pay = Math.min(loan.getRemainingAmount(), remaining);
            if (plugin.getVaultHook().withdrawPlayer(player, pay)) {
                loan.makeExtraPayment(pay);
                totalRepaid += pay;
                remaining -= pay;
                // Each loan that receives money counts as one successful payment, whatever the
                // amount.
                if (creditScoreEnabled) getOrCreateCreditScore(playerId).addSuccessfulPayment();
                // removeLoan saves as well, so one repayment can save several times.
                if (loan.getRemainingAmount() <= 0) removeLoan(loan);
            } else break;
        }

        if (totalRepaid > 0) saveData();
        return totalRepaid;
    }

    // ===== Pénalités =====

    public void checkNegativeBalancePenalties() {
        for (List<Loan> loans : new ArrayList<>(playerLoans.values())) {
            for (Loan loan : new ArrayList<>(loans)) {
                // The balance is read once per loan, so a player with two loans is charged the
                // penalty on each of them.
                OfflinePlayer player = Bukkit.getOfflinePlayer(loan.getPlayerId());
                double balance = plugin.getVaultHook().getBalance(player);
                if (balance < 0) {
                    // A balance of -1000 at 0.02 gives 20 per day; with 60-second runs, each run
                    // adds 20 × 60 / 86400 ≈ 0.0139.
                    double dailyPenalty = Math.abs(balance) * negativeBalancePenalty;
                    // The daily rate is spread over the payment runs in one day: 60 s gives
                    // 86400/60 = 1440 runs; an interval of two days takes two days' worth.
                    loan.applyPenalty(dailyPenalty * paymentIntervalSeconds / 86400.0);
                    // The message shows the full daily amount and is sent to the online player on
                    // every run.
                    if (player.isOnline()) player.getPlayer().sendMessage("§6⚠ Pénalité solde négatif : " + plugin.getVaultHook().formatAmount(dailyPenalty) + " par jour");
                }
            }
        }
    }

    // ===== Accès aux prêts =====

    public List<Loan> getPlayerLoans(UUID playerId) {
        // Returns the stored list, not a copy, and stores an empty list when none exists, so even
        // a read-only call adds a map entry.
        return playerLoans.computeIfAbsent(playerId, k -> new ArrayList<>());
    }

    /**
     * Builds a new list of the loans that are not fully paid; changing it does not affect stored
     * loans.
     */
    public List<Loan> getActiveLoans(UUID playerId) {
        List<Loan> active = new ArrayList<>();
        for (Loan l : getPlayerLoans(playerId)) if (!l.isFullyPaid()) active.add(l);
        return active;
    }

    private void removeLoan(Loan loan) {
        List<Loan> loans = playerLoans.get(loan.getPlayerId());
        if (loans != null) {
            loans.remove(loan);
            // Drops the empty entry so players without loans do not stay in the map until
            // getPlayerLoans adds one again.
            if (loans.isEmpty()) playerLoans.remove(loan.getPlayerId());
        }
        saveData();
    }

    // ===== Scores de crédit =====

    private PlayerCreditScore getOrCreateCreditScore(UUID playerId) {
        // Builds a new score from the player's UUID and stores it, so every lookup leaves an entry
        // behind.
        return creditScores.computeIfAbsent(playerId, PlayerCreditScore::new);
    }

    /**
     * Also creates and stores a score for a player who has none.
     */
    public PlayerCreditScore getCreditScore(UUID playerId) {
        return getOrCreateCreditScore(playerId);
    }

    // ===== Défaut de paiement =====

    private void handleDefaultedLoan(Loan loan) {
        if (creditScoreEnabled) getOrCreateCreditScore(loan.getPlayerId()).addDefault();
        bankBanManager.banPlayer(loan.getPlayerId());
        OfflinePlayer player = Bukkit.getOfflinePlayer(loan.getPlayerId());
        if (player.isOnline()) {
            player.getPlayer().sendMessage("§4§l⚠ DÉFAUT DE PAIEMENT !");
            player.getPlayer().sendMessage("§cVotre crédit a été annulé suite à trop d'échéances manquées.");
        }
        plugin.getLogger().severe("Défaut de paiement pour " + loan.getPlayerId());
        saveData();
    }

    // ===== Récupération automatique de score =====

    /**
     * Tâche périodique : toutes les X secondes, récompense les joueurs
     * dont le score de crédit est inférieur au seuil défini dans config.yml :
     * <pre>
     * creditRecovery:
     *   enabled: true
     *   recoveryInterval: 300   # en secondes
     *   recoveryAmount: 1.0     # points ajoutés
     *   minScore: 50.0          # seuil
     * </pre>
     */
    private void startCreditRecovery() {
        FileConfiguration cfg = plugin.getConfig();
        
        // Read at each scheduler start, so a reload restarts the task with the new values.
        if (!cfg.getBoolean("creditRecovery.enabled", true)) return;

        // These values are captured once here; the interval is in seconds and is multiplied by 20
        // to get ticks.
        long interval = cfg.getLong("creditRecovery.recoveryInterval", 300);
        double recoveryAmount = cfg.getDouble("creditRecovery.recoveryAmount", 1.0);
        double minScore = cfg.getDouble("creditRecovery.minScore", 50.0);
        // The template takes a {points} placeholder and '&' colour codes, which are converted
        // before sending.
        String msgTemplate = cfg.getString("creditRecovery.message", "&a💡 Vous avez regagné {points} point(s) de crédit automatiquement.");

        creditRecoveryTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Goes over a copy of the keys, so only players who already have a score are
                // considered.
                for (UUID playerId : new HashSet<>(creditScores.keySet())) {
                    try {
                        PlayerCreditScore score = getOrCreateCreditScore(playerId);
                        double before = score.getScore();
                        
                        // With a threshold of 50 and a step of 1, a score of 49.5 goes up to 50.5,
                        // so the last step can pass the threshold.
                        if (before < minScore) {
                            score.addPoints(recoveryAmount);
                            double after = score.getScore();
                            
                            OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
                            if (player.isOnline()) {
                                String msg = msgTemplate.replace("{points}", String.format("%.1f", recoveryAmount));
                                player.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                            }
                            
                            plugin.getLogger().info("[CreditRecovery] " + 
                                player.getName() + 
                                " (" + String.format("%.1f", before) + "→" + String.format("%.1f", after) + ")" +
                                " score < " + minScore + ", +" + recoveryAmount + " point(s).");
                        }
                    } catch (Exception ex) {
                        // Catching per player lets one failing entry leave the rest of the run
                        // unaffected.
                        plugin.getLogger().warning("[CreditRecovery] Erreur sur " + playerId + " : " + ex.getMessage());
                    }
                }
                // Only scores are saved here, after every run even if no score changed.
                plugin.getDataManager().saveScores(creditScores);
            }
        }.runTaskTimer(plugin, 20L * interval, 20L * interval);

        plugin.getLogger().info("[CreditRecovery] Activé : +" + recoveryAmount + " point(s) toutes les " + interval + "s si score < " + minScore);
    }

    // ===== Getters =====

    public Map<UUID, List<Loan>> getAllPlayerLoans() {
        // Returns the live map itself; changes made through it change this manager's state.
        return playerLoans;
    }

    public Map<UUID, PlayerCreditScore> getAllCreditScores() {
        // Also the live map, which the recovery task reads and changes.
        return creditScores;
    }
}
