/* Stand-in for Bukkit's EventPriority, not Bukkit. */
package org.bukkit.event;

public enum EventPriority { LOW, NORMAL }
