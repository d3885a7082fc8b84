/*
 * Stand-in for the Bukkit server, not a real one: it loads plugins/*.jar, enables each plug-in and
 * reads standard input: "join <name> [<permission> ...]", "<name>: <text>" (chat),
 * "<name>: /<command> [args]" (a player's command), "/<command> [args]" (the console's) and "stop".
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    public final Logger logger = Logger.getLogger("Minecraft");
    public final PluginManager pluginManager = new PluginManager();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream out;
    private final CommandSender console;

    public ConsoleServer(PrintStream out) {
        this.out = out;
        console = new CommandSender() {
            @Override
            public String getName() { return "CONSOLE"; }

            @Override
            public void sendMessage(String message) { out.println("[to console] " + message); }
        };
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        ConsoleServer server = new ConsoleServer(System.out);
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) { server.enable(jar.toURI().toURL(), folder); }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) { server.line(line); }
        server.stop();
    }

    public JavaPlugin enable(URL source, File folder) throws Exception {
        JavaPlugin plugin = pluginManager.loadPlugin(source, folder);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) { plugin.onDisable(); }
    }

    /** One console line. */
    public void line(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        int colon = line.indexOf(": ");
        String name = colon > 0 ? line.substring(0, colon) : "";
        if (words[0].equals("join") && words.length > 1) {
            players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length), out));
        } else if (colon > 0 && !name.contains(" ")) {
            Player player = players.get(name);
            String text = line.substring(colon + 2);
            if (player == null) {
                out.println("No player " + name + " online");
            } else if (text.startsWith("/")) {
                command(player, text.substring(1));
            } else {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
                pluginManager.callEvent(event);
                // The line is printed once whatever the event holds; Bukkit sends it to each
                // recipient and skips a cancelled event.
                out.println("[chat] " + String.format(event.getFormat(), player.getName(), event.getMessage()));
            }
        } else if (!line.isBlank()) {
            command(console, line.trim().replaceFirst("^/", ""));
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Map<?, ?> commands = (Map<?, ?>) plugin.getDescription().get("commands");
            Map<?, ?> command = commands == null ? null : (Map<?, ?>) commands.get(words[0].toLowerCase());
            if (command != null) {
                // onCommand is called without testing the command's permission from plugin.yml,
                // and on false the usage is sent unchanged ("null" if absent); Bukkit tests the
                // permission first and puts the label in place of <command> in the usage.
                if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], args)) {
                    sender.sendMessage(String.valueOf(command.get("usage")));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }
}
