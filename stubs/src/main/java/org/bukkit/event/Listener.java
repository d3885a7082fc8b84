/* Stand-in for Bukkit's Listener, not Bukkit: a holder of @EventHandler methods. */
package org.bukkit.event;

public interface Listener {
}
