package com.example.bankplugin;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps bans, ban counts and fines in memory; DataManager saves the bans and their counts, but not
 * the fines, which are lost on restart. The maps are concurrent, but the fine checker runs on the
 * main thread through runTaskTimer.
 */
public class BankBanManager {

    private final BankPlugin plugin;

    // Stocke les UUIDs bannis et leur date de fin de ban
    private final Map<UUID, Long> bannedPlayers = new ConcurrentHashMap<>();

    // Stocke le nombre de fois qu'un joueur a déjà été banni
    private final Map<UUID, Integer> playerBanCount = new ConcurrentHashMap<>();

    // Stocke les amendes (dettes restantes + amende fixe)
    private final Map<UUID, Double> playerFines = new ConcurrentHashMap<>();

    // === Paramètres du système ===
    private boolean enabled;                // Active ou non le système
    private boolean progressive;            // Si true, le ban s’allonge avec les récidives
    private boolean fineAutoDeduct;         // Si true, les joueurs bannis paient automatiquement leur dette
    private boolean notifyOnBan;            // Envoie un message quand le joueur est banni
    private boolean notifyOnUnban;          // Envoie un message quand le joueur est débanni
    private double fineAmount;              // Montant de base de l'amende
    private int fineCheckInterval;          // Intervalle de vérification automatique (en secondes)
    private long maxBanMillis;              // Durée maximum de ban
    private String banDurationString;       // Exemple : "7d", "1h", "30m", etc.
    private long baseBanMillis;             // Durée de base parsée depuis le format texte

    /**
     * Loads the config before starting the checker, because the timer period is read from
     * fineCheckInterval once, at scheduling time.
     */
    public BankBanManager(BankPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
        startFineChecker();
    }

    // =====================================
    // 🔧 Chargement de la configuration
    // =====================================
    public void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();
        String path = "bankBan.";

        this.enabled = cfg.getBoolean(path + "enabled", true);
        this.progressive = cfg.getBoolean(path + "progressive", true);
        this.fineAutoDeduct = cfg.getBoolean(path + "fineAutoDeduct", true);
        this.notifyOnBan = cfg.getBoolean(path + "notifyOnBan", true);
        this.notifyOnUnban = cfg.getBoolean(path + "notifyOnUnban", true);
        this.fineAmount = cfg.getDouble(path + "fineAmount", 500);
        this.fineCheckInterval = cfg.getInt(path + "fineCheckInterval", 30);
        // maxBanDays is converted once here; with the default 60, the cap is 5,184,000,000 ms.
        this.maxBanMillis = TimeUnit.DAYS.toMillis(cfg.getInt(path + "maxBanDays", 60));

        this.banDurationString = cfg.getString(path + "banDuration", "7d");
        // An unparsable banDuration falls back to seven days and logs a warning, so loading never
        // fails on a bad duration.
        this.baseBanMillis = parseTimeToMillis(banDurationString);

        plugin.getLogger().info("[BankBanManager] Config rechargée : durée=" + banDurationString + ", amende de base=" + fineAmount);
    }

    // =====================================
    // 🚫 Gestion du ban d’un joueur
    // =====================================
    public void banPlayer(UUID playerId) {
        // When the system is disabled, the ban count is not incremented either, so disabled
        // periods do not count as repeat offences.
        if (!enabled) return;

        // This is the number of earlier bans. It is never decremented by unbanPlayer or by expiry,
        // so repeat offences add up for as long as the process runs.
        int previousCount = playerBanCount.getOrDefault(playerId, 0);
        long banDuration = this.baseBanMillis;

        // === Ban progressif (× fois selon le nombre de récidives)
        if (progressive && previousCount > 0) {
            // The multiplier is the count of this ban. With a 7d base, the second ban lasts 14d
            // and the third 21d, capped at maxBanMillis. A base above the cap on a first ban is
            // not capped.
            banDuration *= (previousCount + 1);
            if (banDuration > maxBanMillis) banDuration = maxBanMillis;
        }

        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);

        // === Calcul de la somme totale des dettes du joueur
        double totalDebt = 0;
        // The loan manager can be null when Vault was missing and onEnable returned early. The
        // debt then stays 0 and the fine is only the fixed part.
        if (plugin.getLoanManager() != null) {
            List<Loan> loans = plugin.getLoanManager().getPlayerLoans(playerId);
            for (Loan loan : loans) {
                if (!loan.isFullyPaid()) {
                    totalDebt += loan.getRemainingAmount();
                }
            }
        }

        // === Ajoute une amende fixe supplémentaire
        double fine = totalDebt + fineAmount; // amende fixe supplémentaire

        // === Enregistre le ban et l’amende
        bannedPlayers.put(playerId, System.currentTimeMillis() + banDuration);
        playerBanCount.put(playerId, previousCount + 1);
        playerFines.put(playerId, fine);

        // === Messages au joueur
        if (player.isOnline()) {
            player.getPlayer().sendMessage(ChatColor.RED + "💰 Amende bancaire de " +
                    plugin.getVaultHook().formatAmount(fine) + ChatColor.GRAY +
                    " (" + plugin.getVaultHook().formatAmount(totalDebt) + " de dettes + " + plugin.getVaultHook().formatAmount(fineAmount) + " d’amende)");
            player.getPlayer().sendMessage(ChatColor.YELLOW +
                    "Payez cette somme pour lever immédiatement l’interdiction, ou attendez " + formatDuration(banDuration) + ".");
        }

        plugin.getLogger().info("[BankBanManager] Joueur " + player.getName() +
                " interdit bancaire pour " + formatDuration(banDuration) + " — Amende totale: " + fine);

        // === Message de statut (si activé dans le config)
        if (notifyOnBan && player.isOnline()) {
            String msg = plugin.getConfig().getString("bankBan.messages.banned",
                    "&c⚠ Vous êtes désormais interdit bancaire pour &e{time}&c !");
            msg = ChatColor.translateAlternateColorCodes('&', msg.replace("{time}", formatDuration(banDuration)));
            player.getPlayer().sendMessage(msg);
        }
    }

    // =====================================
    // ✅ Débannissement d’un joueur
    // =====================================
    public void unbanPlayer(UUID playerId) {
        // The ban count is left in place on purpose, so that a later ban stays progressive.
        bannedPlayers.remove(playerId);
        playerFines.remove(playerId);

        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (notifyOnUnban && player.isOnline()) {
            // ✅ Lecture du message personnalisé depuis config.yml
            String msg = plugin.getConfig().getString("bankBan.messages.unbanned",
                    "&a✅ Vous n'êtes plus interdit bancaire, vous pouvez à nouveau contracter un crédit.");
            player.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        }

        plugin.getLogger().info("[BankBanManager] Joueur débanni : " + player.getName());
    }

    // =====================================
    // ⏱ Vérif & paiement automatique (toutes les X secondes)
    // =====================================

    private void startFineChecker() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Expired bans are only cleared while auto-deduction is on. Otherwise expired
                // entries stay in the map, and isBanned already treats them as not banned.
                if (!enabled || !fineAutoDeduct) return;

                // Iterates over a copy, because unbanPlayer and the removals below change
                // bannedPlayers during the loop.
                for (UUID playerId : new HashSet<>(bannedPlayers.keySet())) {
                    OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);

                    // ⏳ Ban expiré ?
                    if (isBanExpired(playerId)) {
                        bannedPlayers.remove(playerId);
                        playerFines.remove(playerId);

                        // ✅ Prévenir que le ban a expiré
                        if (player.isOnline()) {
                            String msg = plugin.getConfig().getString("bankBan.messages.expired",
                                    "&e💡 Votre délai d’interdiction bancaire est terminé, vous pouvez à nouveau contracter un crédit.");
                            player.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                        }

                        plugin.getLogger().info("[BankBanManager] Joueur " + player.getName() + " débanni (fin du délai)");
                        continue;
                    }

                    // 💰 Tentative de paiement de l’amende
                    double fine = playerFines.getOrDefault(playerId, 0.0);
                    // Skips entries that have no fine left, for example after payFine or a zero
                    // fine.
                    if (fine <= 0) continue;

                    double balance = plugin.getVaultHook().getBalance(player);
                    // Payment is all or nothing. A balance below the fine leaves the ban in place
                    // until a later run, and a refused withdrawal leaves the fine untouched.
                    if (balance >= fine && plugin.getVaultHook().withdrawPlayer(player, fine)) {
                        playerFines.remove(playerId);
                        unbanPlayer(playerId);

                        if (player.isOnline()) {
                            player.getPlayer().sendMessage("§a💰 Vous avez payé votre dette (" +
                                    plugin.getVaultHook().formatAmount(fine) +
                                    ") et êtes à nouveau autorisé à contracter un crédit.");
                        }

                        plugin.getLogger().info("[BankBanManager] " + player.getName() + " a payé son amende totale (" + fine + ")");
                    }
                }
            }
        }.runTaskTimer(plugin, 20L * fineCheckInterval, 20L * fineCheckInterval);
    }

    // =====================================
    // 🧩 Méthodes utilitaires
    // =====================================

    public boolean isBanned(UUID playerId) {
        Long until = bannedPlayers.get(playerId);
        // Strictly after now. At the exact end instant the ban counts as expired, which matches
        // isBanExpired.
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * Returns false for a player who was never banned, so it is not the opposite of isBanned.
     */
    public boolean isBanExpired(UUID playerId) {
        Long until = bannedPlayers.get(playerId);
        return until != null && until <= System.currentTimeMillis();
    }

    public long getRemainingBan(UUID playerId) {
        Long until = bannedPlayers.get(playerId);
        if (until == null) return 0;
        // Clamped to 0 for bans that have ended but are still in the map.
        return Math.max(0, until - System.currentTimeMillis());
    }

    public double getFine(UUID playerId) {
        return playerFines.getOrDefault(playerId, 0.0);
    }

    /**
     * No money is withdrawn here. It only clears the fine and the ban, so the caller must collect
     * payment first.
     */
    public void payFine(UUID playerId) {
        if (playerFines.containsKey(playerId)) {
            playerFines.remove(playerId);
            unbanPlayer(playerId);
        }
    }

    // =====================================
    // ⏳ Utilitaires durée / temps
    // =====================================

    private long parseTimeToMillis(String text) {
        try {
            text = text.trim().toLowerCase();
            long multiplier = 1000;
            // Only the last character selects the unit, and a bare number means seconds. "90m"
            // gives 5,400,000 ms.
            if (text.endsWith("d")) multiplier = 24 * 60 * 60 * 1000;
            else if (text.endsWith("h")) multiplier = 60 * 60 * 1000;
            else if (text.endsWith("m")) multiplier = 60 * 1000;
            else if (text.endsWith("s")) multiplier = 1000;

            // Drops every non-digit, so "1h30m" reads as 130 minutes, and text with no digits at
            // all falls back to the default.
            long value = Long.parseLong(text.replaceAll("[^0-9]", ""));
            return value * multiplier;
        } catch (Exception e) {
            plugin.getLogger().warning("Format de durée invalide (" + text + "), utilisation de 7 jours par défaut.");
            return TimeUnit.DAYS.toMillis(7);
        }
    }

    /**
     * Rounds down to the largest whole unit. For example, 36 hours shows as "1 jour(s)".
     */
    String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long days = TimeUnit.MILLISECONDS.toDays(millis);

        if (days >= 1) return days + " jour(s)";
        if (hours >= 1) return hours + " heure(s)";
        if (minutes >= 1) return minutes + " minute(s)";
        return (millis / 1000) + " seconde(s)";
    }

    // =====================================
    // ⚙️ Getters & Reload
    // =====================================

    public Map<UUID, Long> getBannedPlayers() {
        return bannedPlayers;
    }

    public Map<UUID, Integer> getPlayerBanCount() {
        return playerBanCount;
    }

    /**
     * Only rereads values. The checker's period and the existing bans are kept.
     */
    public void reload() {
        loadConfig();
    }
}
