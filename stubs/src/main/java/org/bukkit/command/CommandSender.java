/* Stand-in for Bukkit's CommandSender, not Bukkit: a player or the console. */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);
}
