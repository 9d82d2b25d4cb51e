/*
 * Persists the bank's loans, credit scores and bank bans as three YAML files in the plugin's data
 * folder, and creates the folder and any missing files when the object is built. Each save method
 * builds a fresh configuration from the in-memory maps it is given and overwrites the whole file,
 * so anything absent from the map is dropped from disk. Each load method rereads its file, turns
 * every top-level key back into a UUID and rebuilds objects field by field. saveAll chains the
 * three saves; I/O errors are logged and printed rather than thrown.
 */
package com.example.bankplugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {
    private final BankPlugin plugin;
    private File loansFile;
    private File scoresFile;
    private File bansFile;
    /**
     * Each configuration holds what was last loaded from or written to its file; the save and load
     * methods replace these objects rather than edit them.
     */
    private FileConfiguration loansConfig;
    private FileConfiguration scoresConfig;
    private FileConfiguration bansConfig;

    public DataManager(BankPlugin plugin) {
        this.plugin = plugin;
        setupFiles();
    }

    /**
     * Runs once, from the constructor. The files are created before loadConfiguration reads them,
     * and the configurations loaded here are replaced by the first save or load call.
     */
    private void setupFiles() {
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        loansFile = new File(dataFolder, "loans.yml");
        scoresFile = new File(dataFolder, "scores.yml");
        bansFile = new File(dataFolder, "bans.yml");

        createFileIfNotExists(loansFile);
        createFileIfNotExists(scoresFile);
        createFileIfNotExists(bansFile);

        loansConfig = YamlConfiguration.loadConfiguration(loansFile);
        scoresConfig = YamlConfiguration.loadConfiguration(scoresFile);
        bansConfig = YamlConfiguration.loadConfiguration(bansFile);
    }

    /**
     * Existing files are left untouched, so data from earlier runs survives setup; a creation
     * failure is only logged.
     */
    private void createFileIfNotExists(File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Impossible de créer " + file.getName());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one section per player UUID, with one subsection per loan keyed by its list index,
     * such as <uuid>.0 and <uuid>.1. Because it starts from a new configuration, the file ends up
     * mirroring the map exactly.
     */
    public void saveLoans(Map<UUID, List<Loan>> playerLoans) {
        loansConfig = new YamlConfiguration();

        for (Map.Entry<UUID, List<Loan>> entry : playerLoans.entrySet()) {
            String playerId = entry.getKey().toString();
            List<Loan> loans = entry.getValue();

            for (int i = 0; i < loans.size(); i++) {
                Loan loan = loans.get(i);
                String path = playerId + "." + i;

                loansConfig.set(path + ".principal", loan.getPrincipal());
                loansConfig.set(path + ".interestRate", loan.getInterestRate());
                loansConfig.set(path + ".totalInstallments", loan.getTotalInstallments());
                // Loan has no getter for the interval, so it is recovered as next payment time
                // minus last payment time, which Loan computes as lastPaymentTime plus the
                // interval; loadLoans passes it back to the Loan constructor.
                loansConfig.set(path + ".paymentIntervalMillis", loan.getNextPaymentTime() - loan.getLastPaymentTime());
                loansConfig.set(path + ".creationTime", loan.getCreationTime());
                loansConfig.set(path + ".lastPaymentTime", loan.getLastPaymentTime());
                loansConfig.set(path + ".remainingInstallments", loan.getRemainingInstallments());
                loansConfig.set(path + ".totalPaid", loan.getTotalPaid());
                loansConfig.set(path + ".accumulatedPenalties", loan.getAccumulatedPenalties());
                loansConfig.set(path + ".missedPayments", loan.getMissedPayments());
                loansConfig.set(path + ".consecutiveMissedPayments", loan.getConsecutiveMissedPayments());
            }
        }

        try {
            loansConfig.save(loansFile);
            plugin.getLogger().info("Prêts sauvegardés avec succès");
        } catch (IOException e) {
            plugin.getLogger().severe("Erreur lors de la sauvegarde des prêts");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each loan in two steps. The constructor recomputes the total with interest and the
     * installment size from principal, rate, count and interval, then the setters overwrite the
     * state the constructor set to now or zero. A key that is not a valid UUID makes
     * UUID.fromString throw IllegalArgumentException, which ends the whole load.
     */
    public Map<UUID, List<Loan>> loadLoans() {
        Map<UUID, List<Loan>> playerLoans = new HashMap<>();
        loansConfig = YamlConfiguration.loadConfiguration(loansFile);

        for (String playerIdStr : loansConfig.getKeys(false)) {
            UUID playerId = UUID.fromString(playerIdStr);
            List<Loan> loans = new ArrayList<>();

            ConfigurationSection playerSection = loansConfig.getConfigurationSection(playerIdStr);
            // A top-level key holding a plain value instead of a section has no loans and is
            // skipped.
            if (playerSection == null) continue;

            for (String loanIndex : playerSection.getKeys(false)) {
                String path = playerIdStr + "." + loanIndex;

                double principal = loansConfig.getDouble(path + ".principal");
                double interestRate = loansConfig.getDouble(path + ".interestRate");
                int totalInstallments = loansConfig.getInt(path + ".totalInstallments");
                long paymentIntervalMillis = loansConfig.getLong(path + ".paymentIntervalMillis");

                Loan loan = new Loan(playerId, principal, interestRate, totalInstallments, paymentIntervalMillis);

                // Restaurer l'état
                loan.setCreationTime(loansConfig.getLong(path + ".creationTime"));
                // These setters must run after the constructor, which stamps both times with the
                // current time. Restoring lastPaymentTime keeps the next due date where it was at
                // save time instead of a full interval after startup.
                loan.setLastPaymentTime(loansConfig.getLong(path + ".lastPaymentTime"));
                loan.setRemainingInstallments(loansConfig.getInt(path + ".remainingInstallments"));
                loan.setTotalPaid(loansConfig.getDouble(path + ".totalPaid"));
                loan.setAccumulatedPenalties(loansConfig.getDouble(path + ".accumulatedPenalties"));
                loan.setMissedPayments(loansConfig.getInt(path + ".missedPayments"));
                loan.setConsecutiveMissedPayments(loansConfig.getInt(path + ".consecutiveMissedPayments"));

                loans.add(loan);
            }

            // A player whose section held no loans gets no map entry, so callers find no key
            // rather than an empty list.
            if (!loans.isEmpty()) {
                playerLoans.put(playerId, loans);
            }
        }

        plugin.getLogger().info("Prêts chargés: " + playerLoans.size() + " joueurs");
        return playerLoans;
    }

    /**
     * Stores the five counters of each score under its player's UUID, again overwriting the whole
     * file.
     */
    public void saveScores(Map<UUID, PlayerCreditScore> creditScores) {
        scoresConfig = new YamlConfiguration();

        for (Map.Entry<UUID, PlayerCreditScore> entry : creditScores.entrySet()) {
            String playerId = entry.getKey().toString();
            PlayerCreditScore score = entry.getValue();

            scoresConfig.set(playerId + ".totalLoans", score.getTotalLoans());
            scoresConfig.set(playerId + ".successfulPayments", score.getSuccessfulPayments());
            scoresConfig.set(playerId + ".missedPayments", score.getMissedPayments());
            scoresConfig.set(playerId + ".defaults", score.getDefaults());
            scoresConfig.set(playerId + ".bonusPoints", score.getBonusPoints());
        }

        try {
            scoresConfig.save(scoresFile);
            plugin.getLogger().info("Scores sauvegardés avec succès");
        } catch (IOException e) {
            plugin.getLogger().severe("Erreur lors de la sauvegarde des scores");
            e.printStackTrace();
        }
    }

    /**
     * Every top-level key becomes a PlayerCreditScore whose counters are set from the file; getInt
     * and getDouble give 0 when a field is missing.
     */
    public Map<UUID, PlayerCreditScore> loadScores() {
        Map<UUID, PlayerCreditScore> creditScores = new HashMap<>();
        scoresConfig = YamlConfiguration.loadConfiguration(scoresFile);

        for (String playerIdStr : scoresConfig.getKeys(false)) {
            UUID playerId = UUID.fromString(playerIdStr);
            PlayerCreditScore score = new PlayerCreditScore(playerId);

            score.setTotalLoans(scoresConfig.getInt(playerIdStr + ".totalLoans"));
            score.setSuccessfulPayments(scoresConfig.getInt(playerIdStr + ".successfulPayments"));
            score.setMissedPayments(scoresConfig.getInt(playerIdStr + ".missedPayments"));
            score.setDefaults(scoresConfig.getInt(playerIdStr + ".defaults"));
            score.setBonusPoints(scoresConfig.getDouble(playerIdStr + ".bonusPoints"));

            creditScores.put(playerId, score);
        }

        plugin.getLogger().info("Scores chargés: " + creditScores.size() + " joueurs");
        return creditScores;
    }

    /**
     * Only players present in bannedPlayers are written. A ban count for a player who is not
     * currently banned is not saved, and a banned player with no count is written with 0.
     */
    public void saveBans(Map<UUID, Long> bannedPlayers, Map<UUID, Integer> playerBanCount) {
        bansConfig = new YamlConfiguration();

        for (Map.Entry<UUID, Long> entry : bannedPlayers.entrySet()) {
            String playerId = entry.getKey().toString();
            bansConfig.set(playerId + ".banUntil", entry.getValue());
            bansConfig.set(playerId + ".banCount", playerBanCount.getOrDefault(entry.getKey(), 0));
        }

        try {
            bansConfig.save(bansFile);
            plugin.getLogger().info("Interdictions bancaires sauvegardées");
        } catch (IOException e) {
            plugin.getLogger().severe("Erreur lors de la sauvegarde des bans");
            e.printStackTrace();
        }
    }

    /**
     * Fills the caller's maps in place rather than returning new ones. A ban whose end time has
     * already passed is dropped together with its count, so a player whose ban expired while the
     * server was down comes back with neither entry.
     */
    public void loadBans(Map<UUID, Long> bannedPlayers, Map<UUID, Integer> playerBanCount) {
        bansConfig = YamlConfiguration.loadConfiguration(bansFile);

        for (String playerIdStr : bansConfig.getKeys(false)) {
            UUID playerId = UUID.fromString(playerIdStr);
            long banUntil = bansConfig.getLong(playerIdStr + ".banUntil");
            int banCount = bansConfig.getInt(playerIdStr + ".banCount");

            if (banUntil > System.currentTimeMillis()) {
                bannedPlayers.put(playerId, banUntil);
                playerBanCount.put(playerId, banCount);
            }
        }

        // The logged figure is the size of bannedPlayers after loading, so it also counts entries
        // the map held before the call.
        plugin.getLogger().info("Bans chargés: " + bannedPlayers.size() + " joueurs");
    }

    /**
     * Saves run in the order loans, scores, bans. Each one catches its own IOException, so a
     * failed file does not stop the others.
     */
    public void saveAll(LoanManager loanManager, BankBanManager banManager) {
        saveLoans(loanManager.getAllPlayerLoans());
        saveScores(loanManager.getAllCreditScores());
        saveBans(banManager.getBannedPlayers(), banManager.getPlayerBanCount());
    }
}
