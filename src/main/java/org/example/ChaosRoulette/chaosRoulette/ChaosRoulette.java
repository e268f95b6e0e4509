/*
 * Runs a last-player-standing minigame on a Bukkit server. Operators start, stop or restart it by
 * command, and a repeating one-second task then picks a random active player as imposter every
 * twenty runs. The imposter gets a weapon kit and a random potion effect, while every other
 * survival or adventure player gets one kind of defensive item. The shared fields record the
 * current and previous imposter and the exact items and effect handed out, so
 * removeItemsAndEffects can take them back and the drop and death listeners can recognise them.
 * Dead players are moved to spectator on the next tick and held there while gameActive is true.
 * Each task run and each death asks checkAndEndGame whether one or no active players remain; the
 * game then ends with a winner title or a no-winner message, followed by a clickable restart
 * button.
 */
package org.example.ChaosRoulette.chaosRoulette;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The plugin instance is also the command executor for all three commands and the listener for its
 * own event handlers; onEnable wires both.
 */
public final class ChaosRoulette extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Gates every listener and is cleared by stopGame and checkAndEndGame; while false, drops,
     * deaths and game mode changes are left untouched.
     */
    private boolean gameActive = false;
    /**
     * Null whenever no game runs, so each shutdown path cancels the task at most once.
     */
    private BukkitTask gameTask = null;
    /**
     * Imposter of the current round, or null between rounds; removeItemsAndEffects resets it,
     * while previousSelectedPlayer survives that reset.
     */
    private UUID currentSelectedPlayer = null;
    /**
     * Kept across rounds so the next selection can skip the last imposter; only startGame and
     * stopGame clear it.
     */
    private UUID previousSelectedPlayer = null;

    // Items given to the imposter
    private final List<ItemStack> lastGivenImposterItems = new ArrayList<>();
    // Items given to innocents
    private final List<ItemStack> lastGivenInnocentItems = new ArrayList<>();
    /**
     * The single effect given to the imposter, removed by type when the round is cleared.
     */
    private PotionEffectType lastGivenEffect = null;

    private final Random random = new Random();

    @Override
    public void onEnable() {
        // getCommand returns null for a command not declared in the plugin description, so
        // requireNonNull makes enabling fail at once instead of at first use.
        Objects.requireNonNull(getCommand("start")).setExecutor(this);
        Objects.requireNonNull(getCommand("stop")).setExecutor(this);
        Objects.requireNonNull(getCommand("restart")).setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("ChaosRoulette v1.6 Enabled - Imposter Mode (20 Seconds)!");
    }

    @Override
    public void onDisable() {
        // Cancels the task and takes back handed-out items and the effect when the plugin shuts
        // down.
        stopGame();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players need operator status; the console and other non-player senders pass. This
        // also guards the clickable restart button, which sends /restart as the clicking player.
        if (sender instanceof Player && !sender.isOp()) {
            sender.sendMessage(Component.text("You must be an OP to use this command!", NamedTextColor.RED));
            return true;
        }

        if (command.getName().equalsIgnoreCase("start")) {
            if (gameActive) {
                sender.sendMessage(Component.text("The game is already active!", NamedTextColor.RED));
                return true;
            }

            // Check if enough active (survival/adventure) players are online
            if (getActivePlayerCount() < 2) {
                sender.sendMessage(Component.text("At least 2 active survival players are required to start the game!", NamedTextColor.RED));
                return true;
            }

            startGame();
            return true;
        }

        if (command.getName().equalsIgnoreCase("stop")) {
            if (!gameActive) {
                sender.sendMessage(Component.text("The game is not active anyway!", NamedTextColor.RED));
                return true;
            }
            // stopGame clears roles but leaves dead players in spectator; only restart resets game
            // modes.
            stopGame();
            Bukkit.broadcast(Component.text("Chaos Roulette has been stopped and fully reset!", NamedTextColor.RED));
            return true;
        }

        if (command.getName().equalsIgnoreCase("restart")) {
            // Stop the current game if there is one
            stopGame();

            // Reset all players (including spectators)
            for (Player p : Bukkit.getOnlinePlayers()) {
                // stopGame has already cleared gameActive, so onGameModeChange no longer blocks
                // spectators from being switched back. Every online player becomes active, so the
                // count below equals the number of online players.
                p.setGameMode(GameMode.SURVIVAL);
                p.getInventory().clear();
                p.setHealth(20.0);
                p.setFoodLevel(20);
                for (PotionEffect effect : p.getActivePotionEffects()) {
                    p.removePotionEffect(effect.getType());
                }
            }

            // Restart the game if enough players are online
            if (getActivePlayerCount() < 2) {
                Bukkit.broadcast(Component.text("Could not restart: At least 2 active players are required!", NamedTextColor.RED));
                return true;
            }

            startGame();
            return true;
        }

        // Unknown command names return false, which Bukkit treats as a usage failure.
        return false;
    }

    private void startGame() {
        // All round state is reset before scheduling, so a restarted game has no previous imposter
        // to skip and no leftover items to match.
        gameActive = true;
        previousSelectedPlayer = null;
        currentSelectedPlayer = null;
        lastGivenImposterItems.clear();
        lastGivenInnocentItems.clear();
        lastGivenEffect = null;
        Bukkit.broadcast(Component.text("Chaos Roulette Started! A new IMPOSTER will be chosen every 20 seconds!", NamedTextColor.GREEN));

        // Runs with no delay and then every 20 ticks, one second at the normal tick rate, on the
        // main server thread.
        gameTask = new BukkitRunnable() {
            // The countdown takes the values 20 down to 1 before wrapping back to 20, one value
            // per run. Starting at 20 makes the first run pick an imposter at once.
            int countdown = 20; // Start immediately

            @Override
            public void run() {
                // Check if the game has ended (1 or fewer players left)
                if (checkAndEndGame()) {
                    return;
                }

                // A new round first strips the previous round's items and effect, then hands out
                // new ones, so only one round's items are tracked at a time.
                if (countdown == 20) {
                    removeItemsAndEffects();
                    selectWeaponAndGiveEffect();
                }

                // Titles appear for countdown values 3, 2 and 1, the last three runs before the
                // value wraps to 20 and a new imposter is picked.
                if (countdown <= 3 && countdown > 0) {
                    Title title = Title.title(
                            Component.text(countdown, NamedTextColor.RED),
                            Component.text("Roles are changing soon...", NamedTextColor.YELLOW),
                            Title.Times.times(Duration.ZERO, Duration.ofMillis(600), Duration.ofMillis(200))
                    );
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.showTitle(title);
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
                    }
                }

                // Trace: a run seeing 1 decrements to 0, which resets to 20, so the next run
                // picks; picks are exactly 20 runs apart.
                countdown--;
                if (countdown <= 0) countdown = 20;
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    private void stopGame() {
        gameActive = false;
        if (gameTask != null) {
            gameTask.cancel();
            gameTask = null;
        }
        removeItemsAndEffects();
        currentSelectedPlayer = null;
        previousSelectedPlayer = null;
    }

    /**
     * Checks if there is at most 1 active player left and ends the game
     * @return true if the game has ended, false if it should continue
     */
    private boolean checkAndEndGame() {
        // Counts by game mode only; health matters only when choosing survivors below.
        int activeCount = getActivePlayerCount();
        if (activeCount <= 1) {
            gameActive = false;
            // When called from inside the task's own run, the cancel stops later runs and the
            // caller returns right after. Unlike stopGame, previousSelectedPlayer is kept.
            if (gameTask != null) {
                gameTask.cancel();
                gameTask = null;
            }
            removeItemsAndEffects();

            List<Player> survivors = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // A player who died on this tick is still in their old mode until their own switch
                // to spectator runs, so health tells them apart.
                if ((p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) && p.getHealth() > 0) {
                    survivors.add(p);
                }
            }

            // Zero survivors means everyone is dead, in another mode or offline. No winner is
            // announced in that case.
            if (survivors.size() == 1) {
                // Example: three active players, two die and become spectators, so the count is 1
                // and the healthy remaining player is announced as winner.
                endGame(survivors.get(0));
            } else {
                // If no active players are alive (e.g., all died)
                Bukkit.broadcast(Component.text("Game over because there are no active players left alive!", NamedTextColor.RED));
                showRestartButton(); // Also show button if game ends with no winner
            }
            return true;
        }
        return false;
    }

    /**
     * The winner gets a personal title and sound, every other online player, spectators included,
     * gets the winner's name, and everyone gets the chat summary.
     */
    private void endGame(Player winner) {
        Title winnerTitle = Title.title(
                Component.text("YOU WIN!", NamedTextColor.GREEN, TextDecoration.BOLD),
                Component.text("Congratulations, you are the last one standing!", NamedTextColor.GRAY),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofSeconds(1))
        );
        winner.showTitle(winnerTitle);
        winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);

        Title othersTitle = Title.title(
                Component.text(winner.getName() + " WINS!", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text("Game Over!", NamedTextColor.GRAY),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofSeconds(1))
        );

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getUniqueId().equals(winner.getUniqueId())) {
                p.showTitle(othersTitle);
                p.playSound(p.getLocation(), Sound.ENTITY_WITHER_DEATH, 0.5f, 1.0f);
            }
            p.sendMessage(Component.text("-------------------------------------", NamedTextColor.DARK_GRAY));
            p.sendMessage(Component.text("Game Over! Champion: ", NamedTextColor.YELLOW)
                    .append(Component.text(winner.getName(), NamedTextColor.GREEN, TextDecoration.BOLD)));
            p.sendMessage(Component.text("-------------------------------------", NamedTextColor.DARK_GRAY));
        }

        // Show clickable restart button
        Bukkit.getScheduler().runTaskLater(this, this::showRestartButton, 40L); // After 2 seconds
    }

    // Method to display the clickable restart button
    private void showRestartButton() {
        // ClickEvent.runCommand makes the client send /restart as the clicking player, so
        // non-operators who click it are refused by onCommand.
        Component button = Component.text("[RESTART GAME]", NamedTextColor.GREEN, TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand("/restart"))
                .hoverEvent(HoverEvent.showText(Component.text("Click here to restart the game for all players!", NamedTextColor.GRAY)));

        Component message = Component.text("Would you like to restart the game? ", NamedTextColor.YELLOW).append(button);

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(message);
        }
    }

    /**
     * Gets the number of players actively playing (Survival/Adventure), excluding spectators
     */
    private int getActivePlayerCount() {
        // Spectators and creative players are excluded and health is not checked, so a player who
        // has just died still counts until moved to spectator on the next tick.
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) {
                count++;
            }
        }
        return count;
    }

    private void selectWeaponAndGiveEffect() {
        List<Player> activePlayers = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only consider active players (survival/adventure)
            if (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) {
                // With two or more active players the previous imposter is left out, so nobody is
                // imposter twice in a row; with two players A and B, they alternate every round.
                if (getActivePlayerCount() > 1 && p.getUniqueId().equals(previousSelectedPlayer)) {
                    continue;
                }
                activePlayers.add(p);
            }
        }

        // If the filter left no one, the list is refilled with every active player, the previous
        // imposter included.
        if (activePlayers.isEmpty()) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) {
                    activePlayers.add(p);
                }
            }
        }

        // With no active players no round state is set, so currentSelectedPlayer stays null and
        // nothing is handed out.
        if (activePlayers.isEmpty()) return;

        Player imposter = activePlayers.get(random.nextInt(activePlayers.size()));
        currentSelectedPlayer = imposter.getUniqueId();
        previousSelectedPlayer = imposter.getUniqueId();

        lastGivenImposterItems.clear();

        // Uniform choice among four kits; nextInt(4) returns 0 to 3, so exactly one case always
        // runs.
        int itemChoice = random.nextInt(4);
        switch (itemChoice) {
            case 0:
                lastGivenImposterItems.add(new ItemStack(Material.DIAMOND_SWORD));
                imposter.sendMessage(Component.text("You are the IMPOSTER! You received a Sword!", NamedTextColor.DARK_AQUA, TextDecoration.BOLD));
                break;
            case 1:
                lastGivenImposterItems.add(new ItemStack(Material.DIAMOND_AXE));
                imposter.sendMessage(Component.text("You are the IMPOSTER! You received an Axe!", NamedTextColor.DARK_AQUA, TextDecoration.BOLD));
                break;
            case 2:
                ItemStack crossbow = new ItemStack(Material.CROSSBOW);
                ItemMeta metaCrossbow = crossbow.getItemMeta();
                if (metaCrossbow != null) {
                    metaCrossbow.addEnchant(Enchantment.PIERCING, 1, true);
                    crossbow.setItemMeta(metaCrossbow);
                }
                lastGivenImposterItems.add(crossbow);
                lastGivenImposterItems.add(new ItemStack(Material.ARROW, 4));
                imposter.sendMessage(Component.text("You are the IMPOSTER! You received a Piercing I Crossbow and 4 Arrows!", NamedTextColor.DARK_AQUA, TextDecoration.BOLD));
                break;
            case 3:
                ItemStack bow = new ItemStack(Material.BOW);
                ItemMeta metaBow = bow.getItemMeta();
                if (metaBow != null) {
                    metaBow.addEnchant(Enchantment.INFINITY, 1, true);
                    bow.setItemMeta(metaBow);
                }
                lastGivenImposterItems.add(bow);
                // An Infinity bow still needs one arrow in the inventory to fire, which this
                // single arrow supplies.
                lastGivenImposterItems.add(new ItemStack(Material.ARROW, 1));
                imposter.sendMessage(Component.text("You are the IMPOSTER! You received an Infinity Bow and 1 Arrow!", NamedTextColor.DARK_AQUA, TextDecoration.BOLD));
                break;
        }

        for (ItemStack item : lastGivenImposterItems) {
            // Clones are given so the stored templates stay unchanged when the player's stacks are
            // used up or merged; later removal only looks at their types.
            imposter.getInventory().addItem(item.clone());
        }

        PotionEffectType[] effectPool = {
                PotionEffectType.SPEED, PotionEffectType.STRENGTH, PotionEffectType.GLOWING,
                PotionEffectType.BLINDNESS, PotionEffectType.INVISIBILITY, PotionEffectType.JUMP_BOOST,
                PotionEffectType.SLOWNESS, PotionEffectType.WEAKNESS, PotionEffectType.REGENERATION
        };
        // One of nine effects, helpful and harmful alike, picked uniformly.
        lastGivenEffect = effectPool[random.nextInt(effectPool.length)];

        // 400 ticks is 20 seconds, matching the round length; amplifier 0 is level I, not ambient,
        // with particles shown.
        imposter.addPotionEffect(new PotionEffect(lastGivenEffect, 400, 0, false, true));
        imposter.playSound(imposter.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.0f);

        lastGivenInnocentItems.clear();
        // All innocents receive the same item kind this round, each getting their own clone.
        int innocentItemChoice = random.nextInt(3);

        switch (innocentItemChoice) {
            case 0: lastGivenInnocentItems.add(new ItemStack(Material.SHIELD)); break;
            case 1: lastGivenInnocentItems.add(new ItemStack(Material.COOKED_BEEF, 6)); break;
            case 2: lastGivenInnocentItems.add(new ItemStack(Material.COBWEB, 4)); break;
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every active player except the current imposter, the previous imposter included.
            if ((p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) && !p.getUniqueId().equals(currentSelectedPlayer)) {
                for (ItemStack item : lastGivenInnocentItems) {
                    p.getInventory().addItem(item.clone());
                }
                p.sendMessage(Component.text("Watch out! A new Imposter has been chosen. You received defensive items!", NamedTextColor.GRAY));
            }
        }
    }

    private void removeItemsAndEffects() {

        // The imposter is looked up by UUID; if they went offline their items and effect are left
        // in place, but the tracking below is still cleared.
        if (currentSelectedPlayer != null) {
            Player imposter = Bukkit.getPlayer(currentSelectedPlayer);
            if (imposter != null && imposter.isOnline()) {
                for (ItemStack item : lastGivenImposterItems) {
                    // remove(Material) takes away every stack of that type, including stacks the
                    // player got elsewhere.
                    imposter.getInventory().remove(item.getType());
                }
                if (lastGivenEffect != null) {
                    imposter.removePotionEffect(lastGivenEffect);
                }
            }
        }

        // Innocent item types are stripped from every online player, whatever their mode.
        for (Player p : Bukkit.getOnlinePlayers()) {
            for (ItemStack item : lastGivenInnocentItems) {
                p.getInventory().remove(item.getType());
            }
        }

        // With the templates emptied, the drop and death filters match nothing until the next
        // selection.
        currentSelectedPlayer = null;
        lastGivenImposterItems.clear();
        lastGivenInnocentItems.clear();
        lastGivenEffect = null;
    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        if (!gameActive) return;

        Player player = event.getPlayer();
        Material droppedType = event.getItemDrop().getItemStack().getType();

        // The imposter may not drop any item whose type matches the round's weapon kit, whether or
        // not that stack came from the plugin.
        if (currentSelectedPlayer != null && player.getUniqueId().equals(currentSelectedPlayer)) {
            for (ItemStack item : lastGivenImposterItems) {
                if (item.getType() == droppedType) {
                    event.setCancelled(true);
                    player.sendMessage(Component.text("You cannot drop Imposter items!", NamedTextColor.RED));
                    return;
                }
            }
        }

        // Innocent item types are locked for every player, the imposter included.
        for (ItemStack item : lastGivenInnocentItems) {
            if (item.getType() == droppedType) {
                event.setCancelled(true);
                player.sendMessage(Component.text("You cannot drop event defense items!", NamedTextColor.RED));
                return;
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!gameActive) return;

        Player deceased = event.getEntity();

        // Kit items are removed from the drops by type, so they never land on the ground for
        // others to pick up.
        if (deceased.getUniqueId().equals(currentSelectedPlayer)) {
            for (ItemStack item : lastGivenImposterItems) {
                event.getDrops().removeIf(drop -> drop.getType() == item.getType());
            }
        }

        for (ItemStack item : lastGivenInnocentItems) {
            event.getDrops().removeIf(drop -> drop.getType() == item.getType());
        }

        // This must follow the drop filtering, because removeItemsAndEffects empties the template
        // lists those filters read. An imposter's death clears the round's items from everyone,
        // and no new imposter is picked until the countdown next reaches 20.
        if (deceased.getUniqueId().equals(currentSelectedPlayer)) {
            removeItemsAndEffects();
        }

        // Deferred one tick; the later switch to spectator passes onGameModeChange because the new
        // mode is spectator.
        Bukkit.getScheduler().runTask(this, () -> {
            deceased.setGameMode(GameMode.SPECTATOR);
            deceased.sendMessage(Component.text("You died! You cannot leave spectator mode until the game ends.", NamedTextColor.RED));

            // An earlier death on the same tick may have ended the game already.
            if (gameActive) checkAndEndGame();
        });
    }

    // --- Event: Prevent players in spectator from switching to any other mode ---
    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        // With no game running, any mode change is allowed, which lets restart return spectators
        // to survival.
        if (!gameActive) return;

        Player player = event.getPlayer();

        if (event.getNewGameMode() == GameMode.SPECTATOR) return; // Allow switching to spectator

        // The player is trying to switch FROM spectator mode to another mode
        if (player.getGameMode() == GameMode.SPECTATOR) {
            // Cancelling keeps the player in spectator, so getActivePlayerCount keeps excluding
            // them.
            event.setCancelled(true); // Cancel the mode change
            player.sendMessage(Component.text("You cannot leave spectator mode while the game is running!", NamedTextColor.RED));
        }
    }
}
