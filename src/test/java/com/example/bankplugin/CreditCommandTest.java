/*
 * Exercises /credit and /moncredit as typed by a player or the console. It covers the help text,
 * each refusal of a bad loan request, repayment from the balance, the list of open loans, the
 * score card and the permission on reload.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CreditCommandTest extends ServerHarness {

    @Test
    void helpListsTheCommands() {
        String help = type("Alice /credit help");
        assertTrue(help.contains("/credit score") && help.contains("/credit prendre <montant> <échéances>")
                && help.contains("/credit paye <montant>") && help.contains("/credit reload"));
    }

    @Test
    void prendreRefusesBadRequests() {
        // A non-numeric amount is refused before any range check on amount or installments.
        assertTrue(type("Alice /credit prendre beaucoup 4").contains("Montant ou échéances invalide."));
        // 50000 is above the default maximum of 10000 seen later in this class.
        assertTrue(type("Alice /credit prendre 50000 4").contains("Montant invalide."));
        assertTrue(type("Alice /credit prendre 1000 99").contains("Échéances invalides."));
        // Two 1000 loans are granted, so the third hits the limit of two and the balance stays at
        // 2000.
        type("Alice /credit prendre 1000 2", "Alice /credit prendre 1000 2");
        assertTrue(type("Alice /credit prendre 1000 2").contains("Nombre maximum de crédits simultanés atteint (2)"));
        assertEquals(2000, balance("Alice"), 0.001);
    }

    @Test
    void payeRepaysFromTheBalance() {
        type("Alice /credit prendre 1000 4"); // 1000 at (0.1 + 4 × 0.01) × 0.9 = 1126 owed
        Loan loan = loans().getPlayerLoans(id("Alice")).get(0);
        // The balance is only the 1000 just lent, so 5000 cannot be withdrawn and the 1126 owed is
        // unchanged.
        assertTrue(type("Alice /credit paye 5000").contains("Paiement échoué"));
        assertEquals(1126, loan.getRemainingAmount(), 0.001);

        type("Alice /credit paye 500");
        assertEquals(500, balance("Alice"), 0.001);
        assertEquals(626, loan.getRemainingAmount(), 0.001);

        // Only what is owed is taken, and the repaid loan is gone.
        type("eco Alice 2000", "Alice /credit payer 1000");
        // eco sets the balance to 2000, and of the 1000 offered only the 626 still owed is taken,
        // leaving 1374.
        assertEquals(2000 - 626, balance("Alice"), 0.001);
        assertTrue(type("Alice /moncredit").contains("Vous n'avez aucun crédit en cours."));
    }

    @Test
    void moncreditListsOpenLoans() {
        String list = type("Alice /credit prendre 2000 4", "Alice /moncredit");
        assertTrue(list.contains("Crédit #1") && list.contains("Échéances restantes: 4/4")
                && list.contains("Nombre de crédits: 1"));
    }

    @Test
    void scoreShowsTheCard() {
        String card = type("Alice /credit score");
        assertTrue(card.contains("Score de crédit") && card.contains("Éligible pour de nouveaux crédits")
                && card.contains("Défauts : 0"));
    }

    @Test
    void reloadIsForOpsAndTheConsole() throws Exception {
        // The edited file takes effect only on reload, so the limit stays 10000 until the console
        // reloads, after which 20000 is accepted.
        editConfig("loan.maxAmount", 50000.0);
        assertTrue(type("Alice /credit reload").contains("Vous n'avez pas la permission"));
        assertEquals(10000, loans().getMaxAmount());
        assertTrue(type("/credit reload").contains("Configuration rechargée !"));
        assertTrue(type("Alice /credit prendre 20000 4").contains("Crédit accordé"));
    }
}
