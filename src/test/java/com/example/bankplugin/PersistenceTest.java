/*
 * Checks that loans, credit scores and bans survive disabling and reloading the plugin, and that a
 * low score recovers with time after a reload.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerHarness {

    @Test
    void loansScoresAndBansAreReadBackAfterARestart() throws Exception {
        type("Bob /credit prendre 1500 3");
        bans().banPlayer(id("Eve"));
        restart();
        Loan loan = loans().getPlayerLoans(id("Bob")).get(0);
        assertEquals(1500, loan.getPrincipal());
        assertEquals(3, loan.getRemainingInstallments());
        assertEquals(1, loans().getCreditScore(id("Bob")).getTotalLoans());
        assertTrue(bans().isBanned(id("Eve")));
    }

    @Test
    void lowScoresRecoverAfterAReloadAndKeepThePointsOverARestart() throws Exception {
        loans().getCreditScore(id("Bob")).setDefaults(3); // 100 - 3 × 25 = 25
        assertTrue(type("Bob /credit prendre 1000 2").contains("Score de crédit insuffisant"));
        type("/credit reload");
        // Three hundred seconds of ticks after the reload raise the score by one point, from 25 to
        // 26.
        tickSeconds(300);
        assertEquals(26, loans().getCreditScore(id("Bob")).getScore(), 1e-9);
        // The recovered point is saved on disable and read back on load, so the score stays at 26.
        restart();
        assertEquals(26, loans().getCreditScore(id("Bob")).getScore(), 1e-9);
    }
}
