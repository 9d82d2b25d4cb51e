/*
 * Drives /banque through the console host. It covers the status before and after a ban, a payment
 * refused one unit short, a payment under the paye spelling that lifts the ban, and the console
 * being refused.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class BanqueCommandTest extends ServerHarness {

    @Test
    void bannedPlayerSeesAndPaysTheFine() {
        UUID bob = id("Bob");
        assertTrue(type("Bob /banque").contains("Vous n'êtes pas interdit bancaire."));
        bans().banPlayer(bob);
        String status = type("Bob /banque");
        assertTrue(status.contains("interdit bancaire pour encore") && status.contains("jour(s).")
                && status.contains("Amende à payer : 500.00$"), status);

        // 499 is one below the 500 fine, so the balance check fails and nothing is withdrawn,
        // leaving the ban, the fine and the balance as they were.
        type("eco Bob 499");
        assertTrue(type("Bob /banque payer").contains("Fonds insuffisants"));
        assertTrue(bans().isBanned(bob));
        assertEquals(500, bans().getFine(bob));
        assertEquals(499, balance("Bob"), 0.001);

        // 510 minus the 500 fine leaves 10, and once the ban is lifted a new 1000 loan is granted.
        type("eco Bob 510", "Bob /banque paye");
        assertEquals(10, balance("Bob"), 0.001);
        assertFalse(bans().isBanned(bob));
        assertTrue(type("Bob /banque payer").contains("Vous n'avez aucune amende à payer."));
        assertTrue(type("Bob /credit prendre 1000 2").contains("Crédit accordé"));
    }

    @Test
    void consoleIsRefused() {
        assertTrue(type("/banque").contains("Cette commande est réservée aux joueurs."));
    }
}
