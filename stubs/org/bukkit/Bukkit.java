// Stand-in for Bukkit's API: the static entry point to the running server.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server, whereas Bukkit refuses to set it twice.
     */
    public static void setServer(Server running) { server = running; }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
}
