package com.example.bankplugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Classe principale du plugin.
 * Gère l'initialisation, le chargement des modules (Vault, DataManager, LoanManager),
 * et l'enregistrement des commandes et listeners.
 */
public class BankPlugin extends JavaPlugin {

    private LoanManager loanManager;
    private VaultHook vaultHook;
    private DataManager dataManager;

    @Override
    public void onEnable() {
        // The config must exist before any manager reads its defaults in a constructor.
        saveDefaultConfig(); // crée config.yml si non présent

        // Enregistrement de la commande /banque (optionnelle si déjà dans plugin.yml)
        try {
            if (getCommand("banque") != null) {
                getCommand("banque").setExecutor(new BanqueCommand(this));
            }
        } catch (Exception ignored) {
            getLogger().warning("Impossible d'enregistrer la commande /banque");
        }

        // Initialisation de Vault (économie)
        vaultHook = new VaultHook(this);
        // The return leaves loanManager and dataManager null, so the getters below can return null
        // after a failed enable.
        if (!vaultHook.isAvailable()) {
            getLogger().severe("Vault non trouvé ! Plugin désactivé.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Gestionnaire de données persistantes (scores, amendes, historiques, etc.)
        dataManager = new DataManager(this);

        // Gestionnaire principal des crédits
        loanManager = new LoanManager(this);

        // --- Commandes principales ---
        if (getCommand("credit") != null)
            getCommand("credit").setExecutor(new CreditCommand(this));
        if (getCommand("moncredit") != null)
            getCommand("moncredit").setExecutor(new MonCreditCommand(this));
        if (getCommand("reloadbank") != null)
            getCommand("reloadbank").setExecutor(new ReloadBankCommand(this));

        // --- Listeners globaux ---
        getServer().getPluginManager().registerEvents(new LoanListener(this), this);

        // --- Intégration automatique avec Citizens (si présent) ---
        if (getServer().getPluginManager().getPlugin("Citizens") != null) {
            // Registered only when Citizens is loaded; otherwise the listener class's dependency
            // on Citizens types is never touched.
            getServer().getPluginManager().registerEvents(new CitizensListener(this), this);
            getLogger().info("Support Citizens activé");
        }

        getLogger().info("BankPlugin activé avec succès !");
    }

    @Override
    public void onDisable() {
        // Arrêt propre du scheduler
        if (loanManager != null)
            loanManager.stopScheduler();
        getLogger().info("BankPlugin désactivé");
    }

    /**
     * Retourne le gestionnaire principal de crédits.
     * @return LoanManager instance active
     */
    public LoanManager getLoanManager() {
        return loanManager;
    }

    /**
     * Retourne l’objet Vault hook, utilisé pour les paiements.
     * @return VaultHook instance
     */
    public VaultHook getVaultHook() {
        return vaultHook;
    }

    /**
     * Retourne le data manager du plugin (stockage disque et mémoire).
     * @return DataManager
     */
    public DataManager getDataManager() {
        return dataManager;
    }
}
