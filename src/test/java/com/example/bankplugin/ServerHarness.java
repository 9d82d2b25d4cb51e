/*
 * Gives each test a fresh console host with the plugin loaded and Vault present. Tests type lines
 * as a user would and read back what was printed. Shortcuts reach the plugin's managers, player
 * UUIDs and balances, and can advance server time, edit config.yml or restart the plugin. Each
 * test starts and stops its own host.
 */
package com.example.bankplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import consolehost.ConsoleHost;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in the console host, in a fresh folder, and types lines as a user would. */
abstract class ServerHarness {
    /**
     * A new temporary folder per test, so config and saved data never carry over between tests.
     */
    @TempDir File folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    ConsoleHost host;

    @BeforeEach
    void startHost() throws Exception {
        // true registers Vault and its in-memory economy before the plugin loads.
        host = new ConsoleHost(folder, new PrintStream(out, true, StandardCharsets.UTF_8), true);
    }

    @AfterEach
    void stopHost() {
        // Stopping disables the plugin, which saves its data.
        host.handle("stop");
    }

    /** What the typed lines printed. */
    String type(String... lines) {
        // Cleared first, so the result holds only what these lines printed.
        out.reset();
        for (String line : lines) host.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    BankPlugin plugin() { return (BankPlugin) host.server.getPluginManager().getPlugin("BankPlugin"); }
    LoanManager loans() { return plugin().getLoanManager(); }
    BankBanManager bans() { return loans().getBankBanManager(); }
    /**
     * Joins the player on first use, which fires the join event, and the UUID is derived from the
     * name, so the same name always gives the same id.
     */
    UUID id(String player) { return host.server.join(player).getUniqueId(); }
    /**
     * A player with no recorded balance has 0.
     */
    double balance(String player) { return host.economy.balances.getOrDefault(id(player), 0.0); }

    void tickSeconds(int seconds) {
        // Twenty ticks make one second, so 60 seconds is 1200 ticks.
        for (int i = 0; i < 20 * seconds; i++) host.server.tick();
    }

    /** Makes the player's installments due, then lets the 60 s payment timer run once. */
    void paymentRun(String player) {
        // Backdating the last payment by 61 000 ms puts each loan past the 60 s interval, so the
        // next timer run treats an installment as due.
        for (Loan loan : loans().getPlayerLoans(id(player))) loan.setLastPaymentTime(System.currentTimeMillis() - 61_000);
        tickSeconds(60);
    }

    void editConfig(String path, Object value) throws IOException {
        File file = new File(plugin().getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    /**
     * Disabling saves, and loading again reads the saved data back in.
     */
    void restart() throws Exception {
        host.server.getPluginManager().disablePlugins();
        host.server.getPluginManager().loadPlugin();
    }
}
