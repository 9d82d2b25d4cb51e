// Stand-in for Bukkit's API: an online player; messages print as "[name] text" without colours.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final UUID id;
    private boolean op;

    public Player(Server server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    /**
     * Always true here, while Bukkit's player reports false once that player has left.
     */
    @Override public boolean isOnline() { return true; }
    @Override public Player getPlayer() { return this; }

    @Override
    public void sendMessage(String message) { server.print(name, message); }

    // Ops hold every permission, other players none.
    @Override
    public boolean hasPermission(String permission) { return op; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    public boolean performCommand(String commandLine) { return server.dispatchCommand(this, commandLine); }
}
