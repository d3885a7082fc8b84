/* Stand-in for Bukkit's static server access, not Bukkit: it answers from the console server. */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.ConsoleServer;

public final class Bukkit {
    private static ConsoleServer server;

    public static void setServer(ConsoleServer running) { server = running; }

    public static Logger getLogger() { return server.logger; }

    public static PluginManager getPluginManager() { return server.pluginManager; }

    /** The online player of that name, else the one with the shortest name that starts with it, ignoring case. */
    public static Player getPlayer(String name) {
        Player found = null;
        for (Player player : server.players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public static Player[] getOnlinePlayers() { return server.players.values().toArray(new Player[0]); }
}
