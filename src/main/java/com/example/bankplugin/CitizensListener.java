package com.example.bankplugin;

import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Listener pour la compatibilité Citizens PNJ
 * Permet d'interagir avec le banquier depuis un PNJ
 */
public class CitizensListener implements Listener {

    private final BankPlugin plugin;

    public CitizensListener(BankPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Quand un joueur fait clic-droit sur le PNJ « Banquier »,
     * ouvre automatiquement le menu /credit help.
     */
    @EventHandler
    public void onNpcRightClick(NPCRightClickEvent event) {
        Player player = event.getClicker();
        String npcName = event.getNPC().getName();

        // Vérifie que le PNJ s’appelle bien "Banquier"
        if (npcName == null || !npcName.equalsIgnoreCase("Banquier")) {
            return; // Ignore les autres PNJ
        }

        // Simule la commande /credit help
        player.performCommand("credit help");

        // Récupère les prêts du joueur (résultat non utilisé)
        plugin.getLoanManager().getPlayerLoans(player.getUniqueId());

        // Message d'accueil au banquier 💬
        player.sendMessage(ChatColor.GOLD + "[Banque] " + ChatColor.YELLOW +
                "Bienvenue au guichet. Tapez /credit help pour voir les commandes disponibles.");
    }
}
