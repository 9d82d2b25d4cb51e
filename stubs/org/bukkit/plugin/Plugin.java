// Stand-in for Bukkit's API: a plugin loaded on the server; the plugin only checks for presence.
package org.bukkit.plugin;

public interface Plugin {
}
