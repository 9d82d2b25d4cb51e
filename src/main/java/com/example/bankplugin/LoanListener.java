package com.example.bankplugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoanListener implements Listener {
    private final BankPlugin plugin;

    public LoanListener(BankPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Appel fait pour son effet sur les prêts du joueur ; le résultat est ignoré
        plugin.getLoanManager().getPlayerLoans(event.getPlayer().getUniqueId());
    }
}
