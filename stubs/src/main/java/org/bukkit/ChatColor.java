/* Stand-in for Bukkit's ChatColor, not Bukkit: the colours ChatOmaT-V2 names. */
package org.bukkit;

public enum ChatColor {
    GOLD('6'), RED('c'), GREEN('a'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
