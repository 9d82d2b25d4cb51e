/*
 * Checks the plugin's rules without going through commands: the interest rate, the score bands for
 * grade and multiplier, the ban duration fallback and cap, and how an extra payment recomputes the
 * installments left.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RulesTest extends ServerHarness {

    @Test
    void interestIsBasePlusOnePercentAnInstallmentTimesTheScoreMultiplier() {
        type("Alice /credit prendre 1000 12");
        // Twelve installments add 0.12 to the 0.1 base, and a fresh score of 100 falls in the band
        // with a 0.9 multiplier.
        assertEquals((0.1 + 0.12) * 0.9, loans().getPlayerLoans(id("Alice")).get(0).getInterestRate(), 1e-9);
    }

    @Test
    void gradeAndMultiplierFollowTheScoreBands() {
        // {successful, missed, defaults} -> score 150 (capped), 120, 118, 100, 80, 75, 60, 55, 40, 25
        int[][] history = {{40, 0, 0}, {10, 0, 0}, {9, 0, 0}, {0, 0, 0}, {0, 4, 0}, {0, 5, 0}, {0, 8, 0}, {0, 9, 0}, {0, 12, 0}, {0, 0, 3}};
        double[] multipliers = {0.8, 0.8, 0.9, 0.9, 1.0, 1.2, 1.2, 1.5, 1.5, 1.5};
        String[] grades = {"Excellent", "Excellent", "Très bon", "Très bon", "Bon", "Moyen", "Moyen", "Mauvais", "Mauvais", "Très mauvais"};
        for (int i = 0; i < history.length; i++) {
            PlayerCreditScore score = new PlayerCreditScore(UUID.randomUUID());
            score.setSuccessfulPayments(history[i][0]);
            score.setMissedPayments(history[i][1]);
            score.setDefaults(history[i][2]);
            assertEquals(multipliers[i], score.getInterestMultiplier(), "case " + i);
            // The first two characters of the grade are dropped, leaving only the grade name.
            assertEquals(grades[i], score.getGrade().substring(2), "case " + i);
        }
    }

    @Test
    void badBanDurationFallsBackToSevenDaysAndRepeatBansAreCapped() throws Exception {
        UUID bob = id("Bob");
        editConfig("bankBan.banDuration", "jamais");
        type("/reloadbank");
        bans().banPlayer(bob);
        // An unreadable duration falls back to seven days.
        assertEquals(TimeUnit.DAYS.toMillis(7), bans().getRemainingBan(bob), 60_000);

        editConfig("bankBan.banDuration", "10d");
        editConfig("bankBan.maxBanDays", 15);
        type("/reloadbank");
        bans().banPlayer(bob); // second ban: 2 × 10 days, capped at 15
        assertEquals(TimeUnit.DAYS.toMillis(15), bans().getRemainingBan(bob), 60_000);
    }

    @Test
    void extraPaymentRecomputesTheInstallmentsLeft() {
        Loan loan = new Loan(UUID.randomUUID(), 1000, 0.1, 4, 60_000); // 1100 in 4 × 275
        loan.makeExtraPayment(500);
        assertEquals(3, loan.getRemainingInstallments()); // 600 left: ceil(600 / 275)
        // An overpayment leaves no installments and marks the loan fully paid.
        loan.makeExtraPayment(5000);
        assertEquals(0, loan.getRemainingInstallments());
        assertTrue(loan.isFullyPaid());
    }
}
