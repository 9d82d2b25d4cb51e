/*
 * Checks that /reloadbank is refused to a non-op, and that after an op reloads, a new ban lasts
 * the two days now in the config.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ReloadBankCommandTest extends ServerHarness {

    @Test
    void adminReloadAppliesTheNewBanDuration() throws Exception {
        editConfig("bankBan.banDuration", "2d");
        assertTrue(type("Alice /reloadbank").contains("Vous n'avez pas la permission."));
        assertTrue(type("op Alice", "Alice /reloadbank").contains("BankPlugin : configuration rechargée."));
        bans().banPlayer(id("Bob"));
        // The minute of tolerance allows for time spent between the ban and the check.
        assertEquals(TimeUnit.DAYS.toMillis(2), bans().getRemainingBan(id("Bob")), 60_000);
    }
}
