// Stand-in for the Paper server, which no registry here serves. It loads the plug-in from
// plugin.yml as Paper does and is played from its console, one line at a time (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("console", true);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final JavaPlugin plugin;

    /** Starts the server: loads the plug-in that plugin.yml names and enables it. */
    public Server() throws ReflectiveOperationException {
        Bukkit.server = this;
        plugin = JavaPlugin.load();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() { server.tick(); }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
            try {
                String reply = server.handle(line == null ? "shutdown" : line);
                if (reply != null) System.out.println(reply);
            } catch (RuntimeException e) {
                System.out.println("Could not do \"" + line + "\": " + e);
            }
        } while (line != null && !line.trim().equals("shutdown"));
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public CommandSender getConsole() { return console; }

    public Collection<Player> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }

    /**
     * An exact, case-sensitive lookup of the name given at join, unlike Bukkit's getPlayer, which
     * also accepts a case-insensitive name prefix.
     */
    public Player getPlayer(String name) { return players.get(name); }

    public synchronized void tick() { scheduler.tick(); }

    /** Carries out one console line; returns what the console prints in reply, if anything. */
    public synchronized String handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) return dispatch(console, line);
        if (words.length > 1 && words[1].startsWith("/")) {
            return dispatch(getPlayer(words[0]), line.trim().substring(words[0].length()));
        }
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join":
                players.put(words[1], new Player(words[1]));
                return words[1] + " joined";
            case "op":
                player.setOp(true);
                return words[1] + " is an operator";
            case "kill":
                List<ItemStack> drops = new ArrayList<>(player.getInventory().getContents());
                player.setHealth(0);
                pluginManager.callEvent(new PlayerDeathEvent(player, drops));
                // The inventory is cleared whatever the listeners did with the drops; Paper's
                // death event can also keep the inventory, which this stub offers no way to ask
                // for.
                player.getInventory().clear();
                return words[1] + " died; falling to the ground: " + drops;
            case "drop":
                Material type = Material.valueOf(words[2].toUpperCase());
                ItemStack stack = player.getInventory().getContents().stream()
                        .filter(held -> held.getType() == type).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(words[1] + " holds no " + type));
                PlayerDropItemEvent drop = new PlayerDropItemEvent(player, new Item(stack));
                pluginManager.callEvent(drop);
                if (drop.isCancelled()) return words[1] + " keeps " + stack;
                player.getInventory().getContents().remove(stack);
                return words[1] + " dropped " + stack;
            case "gamemode":
                player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                return words[1] + " is in " + player.getGameMode();
            case "look":
                return words[1] + ": " + player.getGameMode() + ", health " + player.getHealth() + ", food "
                        + player.getFoodLevel() + ", inventory " + player.getInventory().getContents()
                        + ", effects " + player.getActivePotionEffects();
            case "shutdown":
                plugin.onDisable();
                return "Server stopped";
            default:
                return "Unknown line: " + line;
        }
    }

    private String dispatch(CommandSender sender, String typed) {
        String[] words = typed.trim().substring(1).split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) return "Unknown command: " + words[0];
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return null;
    }
}
