/*
 * Wraps the Vault Economy service: the constructor looks it up once, and the withdraw, deposit,
 * balance and format methods check the resulting availability flag before touching the provider.
 * Exceptions thrown by the provider are caught there and turned into a false result, a 0.0 balance
 * or a plain two-decimal string; the money calls also log a warning. Callers therefore never see
 * Vault exceptions, but must check return values to detect failure.
 */
package com.example.bankplugin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultHook {
    private final JavaPlugin plugin;
    private Economy econ;
    private boolean available = false;

    public VaultHook(JavaPlugin plugin) {
        this.plugin = plugin;
        setup();
    }

    private void setup() {
        // Without the Vault plugin the service lookup is skipped and the hook stays unavailable;
        // setup runs only from the constructor, so nothing retries it later.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            available = false;
            return;
        }
        RegisteredServiceProvider<Economy> rsp =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            econ = rsp.getProvider();
            // Availability requires a non-null provider, not only a registration.
            available = econ != null;
        } else {
            available = false;
        }

        if (available) {
            plugin.getLogger().info("Vault Economy trouvé: " + econ.getName());
        } else {
            plugin.getLogger().warning("Aucun plugin d'économie Vault trouvé!");
        }
    }

    public boolean isAvailable() {
        return available && econ != null;
    }

    // Retire de l'argent d'un joueur, retourne true si réussi
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        // Zero or negative amounts are refused before reaching Vault, and a null response also
        // counts as failure, so every one of these cases returns false.
        if (!available || amount <= 0) return false;
        
        try {
            EconomyResponse resp = econ.withdrawPlayer(player, amount);
            return resp != null && resp.transactionSuccess();
        } catch (Exception e) {
            plugin.getLogger().warning("Erreur lors du retrait pour " + player.getName() + ": " + e.getMessage());
            return false;
        }
    }

    // Ajoute de l'argent à un joueur, retourne true si réussi
    public boolean depositPlayer(OfflinePlayer player, double amount) {
        if (!available || amount <= 0) return false;
        
        try {
            EconomyResponse resp = econ.depositPlayer(player, amount);
            return resp != null && resp.transactionSuccess();
        } catch (Exception e) {
            plugin.getLogger().warning("Erreur lors du dépôt pour " + player.getName() + ": " + e.getMessage());
            return false;
        }
    }

    // Obtient le solde d'un joueur
    public double getBalance(OfflinePlayer player) {
        // Returning 0.0 when unavailable or on error makes a missing economy look the same as an
        // empty account.
        if (!available) return 0.0;
        
        try {
            return econ.getBalance(player);
        } catch (Exception e) {
            plugin.getLogger().warning("Erreur lors de la récupération du solde pour " + player.getName() + ": " + e.getMessage());
            return 0.0;
        }
    }

    // Formate un montant selon la configuration d'économie
    public String formatAmount(double amount) {
        // Without a provider, amounts print with two decimals, e.g. 12.5 becomes "12.50", with the
        // default locale's decimal separator.
        if (!available) return String.format("%.2f", amount);
        
        try {
            return econ.format(amount);
        } catch (Exception e) {
            return String.format("%.2f", amount);
        }
    }

    // Obtient l'objet Economy pour des opérations avancées
    public Economy getEconomy() { 
        return econ; 
    }
}
