/*
 * Checks startup. With Vault present, the plugin writes its config and grants a loan. Without
 * Vault, the plugin ends up disabled and its commands print nothing.
 */
package com.example.bankplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintStream;

import consolehost.ConsoleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest extends ServerHarness {

    @Test
    void loadedFromPluginYmlItWritesConfigAndGrantsALoan() {
        // The config is written to a BankPlugin folder inside the plugins folder.
        assertTrue(new File(folder, "BankPlugin/config.yml").exists());
        assertTrue(type("Alice /credit prendre 2000 4").contains("Crédit accordé : 2000.00$ sur 4 échéances"));
        assertEquals(2000, balance("Alice"), 0.001);
    }

    @Test
    void withoutVaultItDisablesItself(@TempDir File bare) throws Exception {
        // false leaves out both the Vault plugin and its economy.
        ConsoleHost noVault = new ConsoleHost(bare, new PrintStream(out), false);
        assertFalse(((BankPlugin) noVault.server.getPluginManager().getPlugin("BankPlugin")).isEnabled());
        out.reset();
        noVault.handle("Alice /credit help");
        // The plugin is disabled, so no help listing is printed.
        assertFalse(out.toString().contains("/credit prendre"));
    }
}
