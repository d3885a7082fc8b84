/* Stand-in for Bukkit's Player, not Bukkit: a console player with the permissions it joined with. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final Collection<String> permissions;
    private final PrintStream out;

    public Player(String name, Collection<String> permissions, PrintStream out) {
        this.name = name;
        this.permissions = permissions;
        this.out = out;
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { out.println("[to " + name + "] " + message); }

    /**
     * Only names given at join count; Bukkit also grants permissions through their defaults and to
     * operators.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public boolean isOnline() { return Arrays.asList(Bukkit.getOnlinePlayers()).contains(this); }
}
