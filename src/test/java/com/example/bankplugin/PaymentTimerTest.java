/*
 * Runs the 60-second payment timer through server ticks and checks what it does to balances,
 * loans, penalties, bans and fines: due installments, missed ones, negative balances and the
 * periodic fine checker.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class PaymentTimerTest extends ServerHarness {

    @Test
    void dueInstallmentIsWithdrawn() {
        type("Bob /credit prendre 1000 2"); // installments of 1108 / 2 = 554
        paymentRun("Bob");
        // The 1000 lent minus one installment of 554 leaves 446, with one installment still due.
        assertEquals(446, balance("Bob"), 0.001);
        assertEquals(1, loans().getPlayerLoans(id("Bob")).get(0).getRemainingInstallments());
    }

    @Test
    void installmentsTakeWhatIsOwedAfterAnExtraPaymentAndWithPenalties() {
        type("Bob /credit prendre 1000 2", "Bob /credit paye 100", "eco Bob 2000"); // 1008 owed
        paymentRun("Bob");
        paymentRun("Bob");
        // Two runs take exactly the 1008 owed from the 2000, so 992 remain and no loan stays
        // active.
        assertEquals(2000 - 1008, balance("Bob"), 0.001);
        assertTrue(loans().getActiveLoans(id("Bob")).isEmpty());

        type("Carl /credit prendre 1000 2", "eco Carl 0");
        paymentRun("Carl"); // missed: 27.70 of penalty, collected after the two installments
        type("eco Carl 2000");
        // Three runs are needed: two installments of 554 and one more that collects the 27.70
        // penalty, which is 5 % of 554.
        for (int i = 0; i < 3; i++) paymentRun("Carl");
        assertEquals(2000 - 1108 - 27.7, balance("Carl"), 0.001);
        assertTrue(loans().getActiveLoans(id("Carl")).isEmpty());
    }

    @Test
    void missedInstallmentsEndInADefaultAndABanWithAFine() throws Exception {
        // The new fine only applies after the /reloadbank typed next.
        editConfig("bankBan.fineAmount", 800.0);
        type("/reloadbank", "Bob /credit prendre 1000 2", "eco Bob 100");
        Loan loan = loans().getPlayerLoans(id("Bob")).get(0);

        paymentRun("Bob");
        assertEquals(1, loan.getMissedPayments());
        // One missed installment of 554 adds a 5 % penalty of 27.70, and nothing is withdrawn from
        // the 100.
        assertEquals(554 * 0.05, loan.getAccumulatedPenalties(), 0.001);
        assertEquals(100, balance("Bob"), 0.001);

        paymentRun("Bob");
        paymentRun("Bob");
        assertTrue(loans().getActiveLoans(id("Bob")).isEmpty());
        assertTrue(bans().isBanned(id("Bob")));
        // The fine is the unpaid remainder of the defaulted loan plus the configured 800.
        assertEquals(loan.getRemainingAmount() + 800, bans().getFine(id("Bob")), 0.001);
        // Either reading of the seven-day ban is accepted, since the time left may fall just under
        // seven days by the time it is formatted.
        assertTrue(type("Bob /credit prendre 1000 2").matches("(?s).*Vous êtes interdit bancaire pour encore (6j 23h|7j 0h).*"));
    }

    @Test
    void negativeBalanceAddsAPenaltyOnEachRun() throws Exception {
        type("Bob /credit prendre 1000 2", "eco Bob -1000");
        tickSeconds(60);
        // 2 % of the overdraft a day, spread over the 1440 runs of a day
        assertEquals(1000 * 0.02 / 1440, loans().getPlayerLoans(id("Bob")).get(0).getAccumulatedPenalties(), 1e-9);

        editConfig("loan.paymentIntervalSeconds", 172800); // runs two days apart take two days' worth
        type("/reloadbank");
        loans().checkNegativeBalancePenalties();
        // The direct call adds two days' worth, 1000 × 0.02 × 2, on top of the 1/1440 day from the
        // earlier timed run.
        assertEquals(1000 * 0.02 * (2 + 1.0 / 1440), loans().getPlayerLoans(id("Bob")).get(0).getAccumulatedPenalties(), 1e-9);
    }

    @Test
    void fineCheckerTakesTheFineOnceCoveredAndClearsExpiredBans() {
        UUID bob = id("Bob");
        bans().banPlayer(bob); // no debt: the fine is the fixed 500
        type("eco Bob 400");
        // 400 is below the 500 fine, so thirty seconds of checks leave the ban in place.
        tickSeconds(30);
        assertTrue(bans().isBanned(bob));

        type("eco Bob 600");
        // Eve's ban ended a millisecond ago, so the next check removes her entry.
        bans().getBannedPlayers().put(id("Eve"), System.currentTimeMillis() - 1);
        tickSeconds(30);
        assertFalse(bans().isBanned(bob));
        // 600 minus the 500 fine leaves 100.
        assertEquals(100, balance("Bob"), 0.001);
        assertFalse(bans().getBannedPlayers().containsKey(id("Eve")));
    }
}
