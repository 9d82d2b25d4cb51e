// Stand-in for Bukkit's API: the loaded plugins, their listeners and their commands.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public PluginManager(Server server) { this.server = server; }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    // Adds a plugin that is already running, such as Vault or Citizens, under its name.
    public void addPlugin(String name, Plugin plugin) { plugins.put(name, plugin); }

    // Makes the class named by `main` in the class path's plugin.yml, then enables it.
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description);
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    // Calls onDisable, then drops the plugin's listeners and cancels its tasks.
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, the plugin's registered services are not unregistered here.
        if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(false);
        listeners.values().removeIf(plugin::equals);
        server.cancelTasks(plugin);
    }

    public void disablePlugins() {
        for (Plugin plugin : new ArrayList<>(plugins.values())) disablePlugin(plugin);
    }

    // The command of that name declared in a loaded plugin's plugin.yml, or null.
    public PluginCommand getCommand(String name) {
        for (Plugin plugin : plugins.values()) {
            PluginCommand command = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(name) : null;
            if (command != null) return command;
        }
        return null;
    }

    public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, plugin); }

    // Hands the event to every registered @EventHandler method that takes its type.
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // Handlers run in registration order; Bukkit orders them by priority,
                        // which this stub lacks.
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
