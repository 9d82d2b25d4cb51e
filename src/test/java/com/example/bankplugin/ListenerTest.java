/*
 * Checks the listeners. A join makes the loan manager hold an entry for the player. Right-clicking
 * an NPC prints the help and greeting only when the NPC is named Banquier, and any other name
 * prints nothing.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ListenerTest extends ServerHarness {

    @Test
    void joiningLooksUpThePlayersLoans() {
        host.server.join("Carl");
        assertTrue(loans().getAllPlayerLoans().containsKey(id("Carl")));
    }

    @Test
    void onlyTheBanquierGreetsWithTheHelp() {
        assertEquals("", type("npc Alice Garde"));
        String greeting = type("npc Alice Banquier");
        assertTrue(greeting.contains("/credit prendre <montant> <échéances>") && greeting.contains("Bienvenue au guichet."));
    }
}
