// Console host: plays the server's part, and no more, so the plugin can be started and used here.
// It starts the server stand-in with Vault (an in-memory economy) and Citizens, loads the plugin
// named in plugin.yml, ticks 20 times a second and reads lines from standard input:
//   <player> /<command> [args]   that player types the command (joining on first use)
//   /<command> [args]            the console types it
//   eco <player> <amount>        sets the player's balance
//   op <player>                  makes the player an op
//   npc <player> <name>          the player right-clicks the NPC of that name
//   stop (or end of input)       disables the plugin, which saves, and exits
package consolehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class ConsoleHost {
    public final Server server;
    public final MemoryEconomy economy = new MemoryEconomy();
    private final CommandSender console;

    // Without Vault, neither the Vault plugin nor its economy is there.
    public ConsoleHost(File pluginsFolder, PrintStream out, boolean withVault)
            throws IOException, ReflectiveOperationException {
        server = new Server(pluginsFolder, out);
        console = new CommandSender() {
            @Override public void sendMessage(String message) { server.print("console", message); }
            @Override public boolean hasPermission(String permission) { return true; }
        };
        if (withVault) {
            server.getPluginManager().addPlugin("Vault", new Plugin() {});
            server.getServicesManager().register(Economy.class, economy);
        }
        server.getPluginManager().addPlugin("Citizens", new Plugin() {});
        server.getPluginManager().loadPlugin();
    }

    // Carries out one input line; false once the host has stopped.
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop")) {
            server.getPluginManager().disablePlugins();
            return false;
        }
        if (words[0].startsWith("/")) {
            server.dispatchCommand(console, line.trim().substring(1));
        } else if (words[0].equals("eco") && words.length == 3) {
            economy.balances.put(server.join(words[1]).getUniqueId(), Double.parseDouble(words[2]));
        } else if (words[0].equals("op") && words.length == 2) {
            server.join(words[1]).setOp(true);
        } else if (words[0].equals("npc") && words.length == 3) {
            server.getPluginManager().callEvent(new NPCRightClickEvent(new NPC(words[2]), server.join(words[1])));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            server.join(words[0]).performCommand(line.trim().substring(words[0].length()).trim().substring(1));
        } else if (!words[0].isEmpty()) {
            server.print("console", "?: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        ConsoleHost host = new ConsoleHost(new File("plugins"), System.out, true);
        // One thread does the server's work: the ticks and each typed line, in turn.
        ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
        serverThread.scheduleAtFixedRate(host.server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        for (String line = in.readLine(); running; line = in.readLine()) {
            String typed = line == null ? "stop" : line;
            running = serverThread.submit(() -> {
                try {
                    return host.handle(typed);
                } catch (RuntimeException e) {
                    host.server.print("console", "Error: " + e);
                    return true;
                }
            }).get();
        }
        serverThread.shutdownNow();
    }

    // The server's economy, registered as Vault's: a balance a player, starting at 0.
    public static class MemoryEconomy implements Economy {
        public final Map<UUID, Double> balances = new HashMap<>();

        @Override public String getName() { return "ConsoleHost"; }
        @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
        @Override public String format(double amount) { return String.format(Locale.ROOT, "%.2f$", amount); }

        // A withdrawal larger than the balance fails.
        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount > balance) return new EconomyResponse(false);
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(true);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), getBalance(player) + amount);
            return new EconomyResponse(true);
        }
    }
}
