/* Stand-in for Bukkit's AsyncPlayerChatEvent, not Bukkit: one chat message before it is shown. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent {
    private final Player player;
    private String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    /** The chat line's pattern: String.format(format, name, message). */
    public String getFormat() { return format; }

    public void setFormat(String format) { this.format = format; }
}
