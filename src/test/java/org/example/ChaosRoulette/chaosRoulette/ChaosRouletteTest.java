/*
 * Drives the enabled plug-in only through Server.handle console lines and Server.tick, then checks
 * the lines each player and the console received, what each player holds and which potion effects
 * are active. start runs before every test, so each test gets a freshly built server with alice,
 * bob and carol joined in that order. handedOut and assertNothingHandedOut turn the random draw
 * into checks that hold for any imposter and kit. Tests that build a server themselves rely on
 * Bukkit.server pointing at the newest one, which the Server constructor sets.
 */
package org.example.ChaosRoulette.chaosRoulette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plays the plug-in on the stand-in server, as its console does; the imposter and items are random. */
class ChaosRouletteTest {
    /** Each imposter kit, as held, with the end of its message. */
    private static final Map<String, String> KITS = Map.of(
            "[DIAMOND_SWORD x1]", "a Sword!",
            "[DIAMOND_AXE x1]", "an Axe!",
            "[CROSSBOW x1 {PIERCING=1}, ARROW x4]", "Crossbow and 4 Arrows!",
            "[BOW x1 {INFINITY=1}, ARROW x1]", "Bow and 1 Arrow!");
    /**
     * The defensive sets an innocent may hold, written as the contents list prints, so "[COBWEB
     * x4]" is one stack of four; handedOut needs an exact match, so an extra or missing stack
     * fails.
     */
    private static final Set<String> DEFENCES = Set.of("[SHIELD x1]", "[COOKED_BEEF x6]", "[COBWEB x4]");
    /**
     * The console's last line after a successful start; the restart test also expects it as every
     * player's last line.
     */
    private static final String STARTED = "Chaos Roulette Started! A new IMPOSTER will be chosen every 20 seconds!";
    /**
     * The restart prompt as CommandSender flattens it: a clickable part is followed by the command
     * it runs in angle brackets, so "</restart>" is the button's command.
     */
    private static final String BUTTON = "Would you like to restart the game? [RESTART GAME] </restart>";

    private Server server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // The constructor loads and enables the plug-in, so enabling happens here and not in the
        // tests themselves.
        server = new Server();
        // Joins go through handle like any console line; the server keeps join order, which
        // getOnlinePlayers and every "first non-imposter" filter below follow.
        for (String name : List.of("alice", "bob", "carol")) server.handle("join " + name);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /**
     * Returns a view of the last count lines, or all of them when fewer arrived; for example,
     * count 2 on a one-line history gives that one line.
     */
    private static List<String> last(CommandSender sender, int count) {
        List<String> received = sender.getReceived();
        return received.subList(Math.max(0, received.size() - count), received.size());
    }

    /**
     * The single last line, or the empty string when nothing was received.
     */
    private static String last(CommandSender sender) { return String.join("", last(sender, 1)); }

    /**
     * The contents list's text, for example "[DIAMOND_AXE x1]" or "[]", which is the form KITS and
     * DEFENCES are keyed by.
     */
    private static String held(Player player) { return player.getInventory().getContents().toString(); }

    private static List<Material> materials(Player player) {
        return player.getInventory().getContents().stream().map(ItemStack::getType).toList();
    }

    /** Checks what the round just handed out, whatever was drawn, and returns the imposter. */
    private Player handedOut() {
        Player imposter = null;
        for (Player player : server.getOnlinePlayers()) {
            // Spectators get nothing in a round, so they count as neither imposter nor innocent.
            if (player.getGameMode() == GameMode.SPECTATOR) continue;
            String kit = KITS.get(held(player));
            if (kit != null) {
                // A second player holding a kit fails here, before the first one is overwritten.
                assertNull(imposter, "one imposter");
                imposter = player;
                // The kit message is the second-to-last line because the thunder sound must follow
                // it.
                assertTrue(last(player, 2).get(0).endsWith(kit), player.getReceived()::toString);
                assertEquals("sound: ENTITY_LIGHTNING_BOLT_THUNDER", last(player));
                // The list text matches only when exactly one effect is active, of any type,
                // lasting 400 ticks.
                assertTrue(player.getActivePotionEffects().toString().matches("\\[\\w+ for 400 ticks]"));
            } else {
                assertTrue(DEFENCES.contains(held(player)), held(player));
                assertEquals("Watch out! A new Imposter has been chosen. You received defensive items!", last(player));
                assertEquals("[]", player.getActivePotionEffects().toString());
            }
        }
        // Fails when every active player drew a defence, since a round must pick an imposter.
        assertNotNull(imposter);
        return imposter;
    }

    private void assertNothingHandedOut() {
        for (Player player : server.getOnlinePlayers()) {
            // Spectators included, every player must hold nothing and have no effects; "[] []" is
            // the two empty lists side by side.
            assertEquals("[] []", held(player) + " " + player.getActivePotionEffects());
        }
    }

    @Test
    void enablesFromPluginYmlAndShutdownTakesTheItemsBack() throws ReflectiveOperationException {
        // The filter records each message and, since ArrayList.add returns true, still lets it be
        // logged.
        List<String> logged = new ArrayList<>();
        Logger log = Logger.getLogger("ChaosRoulette");
        log.setFilter(record -> logged.add(record.getMessage()));
        // Builds a second server while the filter is set, because the one from the BeforeEach
        // enabled before any capture; the enable message goes to the logger named after
        // plugin.yml's name.
        start();
        // Loggers are shared by name across tests, so the filter is removed before anything else
        // is logged.
        log.setFilter(null);
        assertEquals(List.of("ChaosRoulette v1.6 Enabled - Imposter Mode (20 Seconds)!"), logged);
        server.handle("/start");
        // One tick runs the first round right after the start.
        ticks(1);
        handedOut();
        // Shutdown calls the plug-in's onDisable, which must take back the round's items and
        // effects.
        server.handle("shutdown");
        assertNothingHandedOut();
    }

    @Test
    void startIsForOperatorsAndNeedsTwoActivePlayers() {
        // Players join without operator status, so alice is refused.
        server.handle("alice /start");
        assertEquals("You must be an OP to use this command!", last(server.getPlayer("alice")));
        server.handle("gamemode bob spectator");
        // With bob in spectator and carol in creative, only alice is active.
        server.handle("gamemode carol creative");
        server.handle("/start"); // the console is not asked to be an OP
        assertEquals("At least 2 active survival players are required to start the game!", last(server.getConsole()));
        // Adventure counts as active: the start below succeeds with alice in survival and carol in
        // adventure.
        server.handle("gamemode carol adventure");
        server.handle("op alice");
        server.handle("alice /start");
        assertEquals(STARTED, last(server.getConsole()));
        // A second start while running is refused.
        server.handle("alice /start");
        assertEquals("The game is already active!", last(server.getPlayer("alice")));
        ticks(1);
        handedOut();
    }

    @Test
    void eachRoundTakesBackTheLastItemsAndPicksAnotherImposter() {
        server.handle("/start");
        ticks(1);
        Player first = handedOut();
        // Takes the first non-imposter in join order and moves them to spectator, leaving two
        // active players.
        Player spectator = server.getOnlinePlayers().stream().filter(player -> player != first).findFirst().get();
        server.handle("gamemode " + spectator.getName() + " spectator");
        Player imposter = first;
        // With two active players, each round must pick the other one, so the imposter alternates
        // every 400 ticks.
        for (int round = 0; round < 5; round++) {
            ticks(400); // 20 runs of the 1-second timer
            // Arguments are evaluated left to right: the old imposter is read first, then imposter
            // is set to the new one, and the two must differ.
            assertNotSame(imposter, imposter = handedOut());
            // The spectator's defence from the first round is taken back, and nothing is given
            // afterwards.
            assertEquals("[]", held(spectator));
        }
    }

    @Test
    void countdownShowsEveryoneThreeTwoOne() {
        // carol is a spectator, yet the loop below still expects her to see the countdown.
        server.handle("gamemode carol spectator");
        server.handle("/start");
        // After 321 ticks, each further 20 ticks must end on the next title and pling, so 3, 2 and
        // 1 arrive within ticks 322–341, 342–361 and 362–381.
        ticks(321);
        for (String number : List.of("3", "2", "1")) {
            ticks(20);
            for (Player player : server.getOnlinePlayers()) {
                assertEquals(List.of("title: " + number + " / Roles are changing soon...", "sound: BLOCK_NOTE_BLOCK_PLING"),
                        last(player, 2));
            }
        }
        // Through tick 421 no fourth title may appear.
        ticks(40);
        for (Player player : server.getOnlinePlayers()) {
            // Counts the title lines in each player's whole history, so exactly three.
            assertEquals(3, player.getReceived().stream().filter(line -> line.startsWith("title:")).count());
        }
    }

    @Test
    void dropGuardMatchesTheRoundsMaterials() {
        server.handle("/start");
        ticks(1);
        Player imposter = handedOut();
        // The materials the imposter's kit is made of, for example DIAMOND_SWORD, or CROSSBOW and
        // ARROW.
        List<Material> kit = materials(imposter);
        // The first innocent's defence stands for every innocent's, so all innocents are expected
        // to share one set.
        List<Material> defence = materials(server.getOnlinePlayers().stream().filter(player -> player != imposter).findFirst().get());
        for (Player player : server.getOnlinePlayers()) {
            for (Material type : Material.values()) {
                // Put at index 0 so that the drop line, which takes the first stack of that type,
                // picks this new stack rather than a round item; a refusal therefore shows that
                // the guard goes by material, not by stack.
                player.getInventory().getContents().add(0, new ItemStack(type)); // the player's own, dropped first
                String reply = server.handle("drop " + player.getName() + " " + type);
                // Kit materials are refused only for the imposter, defence materials for anyone
                // including the imposter, and everything else may be dropped.
                String refusal = player == imposter && kit.contains(type) ? "You cannot drop Imposter items!"
                        : defence.contains(type) ? "You cannot drop event defense items!" : null;
                // The new stack prints as "TYPE x1" with no enchantments, whether it is kept or
                // dropped.
                assertEquals(player.getName() + (refusal == null ? " dropped " : " keeps ") + type + " x1", reply);
                if (refusal != null) assertEquals(refusal, last(player));
            }
        }
    }

    @Test
    void theDeadLoseTheRoundsItemsAndBecomeSpectators() {
        server.handle("/start");
        ticks(1);
        Player imposter = handedOut();
        List<Player> innocents = new ArrayList<>(server.getOnlinePlayers());
        innocents.remove(imposter);
        Player innocent = innocents.get(0);
        innocent.getInventory().addItem(new ItemStack(Material.BOW));
        // Only the innocent's own bow falls; the round's defence items must be taken out of the
        // drop list.
        assertEquals(innocent.getName() + " died; falling to the ground: [BOW x1]", server.handle("kill " + innocent.getName()));
        // The imposter's death takes the round's items back from everyone at once.
        assertEquals(imposter.getName() + " died; falling to the ground: []", server.handle("kill " + imposter.getName()));
        // The other innocent, still alive, also loses the defence.
        assertEquals("[]", held(innocents.get(1)));
        ticks(1);
        for (Player dead : List.of(innocent, imposter)) {
            assertEquals(GameMode.SPECTATOR, dead.getGameMode());
            assertTrue(dead.getReceived().contains("You died! You cannot leave spectator mode until the game ends."));
        }
    }

    @Test
    void spectatorsStayWhileTheGameRuns() {
        server.handle("/start");
        // The reply prints the mode after the change attempt, so it shows whether a listener
        // cancelled it.
        assertEquals("bob is in SPECTATOR", server.handle("gamemode bob spectator"));
        // Leaving spectator is cancelled while the game runs, so bob stays in SPECTATOR.
        assertEquals("bob is in SPECTATOR", server.handle("gamemode bob creative"));
        assertEquals("You cannot leave spectator mode while the game is running!", last(server.getPlayer("bob")));
        server.handle("/stop");
        // After /stop, the same kind of change goes through.
        assertEquals("bob is in SURVIVAL", server.handle("gamemode bob survival"));
    }

    @Test
    void theLastOneStandingWins() {
        server.handle("/start");
        ticks(1);
        // Killing two of the three leaves carol as the only active player.
        server.handle("kill alice");
        server.handle("kill bob");
        ticks(1);
        for (Player player : server.getOnlinePlayers()) {
            // The last five lines are the title, the sound, a line of dashes, the champion line
            // and another line of dashes; replaceAll strips the last three and the closing
            // bracket, leaving for example "[title: carol WINS! / Game Over!, sound:
            // ENTITY_WITHER_DEATH".
            assertEquals(player.getName().equals("carol")
                    ? "[title: YOU WIN! / Congratulations, you are the last one standing!, sound: UI_TOAST_CHALLENGE_COMPLETE"
                    : "[title: carol WINS! / Game Over!, sound: ENTITY_WITHER_DEATH",
                    last(player, 5).toString().replaceAll(", -+, Game Over! Champion: carol, -+]$", ""));
        }
        assertNothingHandedOut();
        ticks(40);
        // 40 ticks after the win, every player's last line is the restart prompt.
        for (Player player : server.getOnlinePlayers()) assertEquals(BUTTON, last(player));
        // No further round runs once the game has ended, so nothing is handed out.
        ticks(420);
        assertNothingHandedOut();
    }

    @Test
    void aGameWithNobodyActiveEndsWithoutWinner() {
        server.handle("/start");
        // Leaving survival is allowed while the game runs, unlike leaving spectator, so no one is
        // left active.
        for (Player player : server.getOnlinePlayers()) server.handle("gamemode " + player.getName() + " creative");
        ticks(1);
        for (Player player : server.getOnlinePlayers()) {
            assertEquals(List.of("Game over because there are no active players left alive!", BUTTON), last(player, 2));
        }
        assertNothingHandedOut();
    }

    @Test
    void stopTakesEverythingBack() {
        server.handle("/stop");
        // Stopping an inactive game only reports it.
        assertEquals("The game is not active anyway!", last(server.getConsole()));
        server.handle("/start");
        ticks(1);
        server.handle("/stop");
        assertEquals("Chaos Roulette has been stopped and fully reset!", last(server.getConsole()));
        assertNothingHandedOut();
        // The round timer is stopped too: 420 ticks later nothing has been handed out.
        ticks(420);
        assertNothingHandedOut();
    }

    @Test
    void restartResetsEveryoneAndStartsAgain() throws ReflectiveOperationException {
        server.handle("/start");
        ticks(1);
        server.handle("kill alice");
        Player bob = server.getPlayer("bob");
        // Alice is dead, and bob is hungry and holds every material, so the restart has state to
        // reset.
        bob.setFoodLevel(5);
        for (Material type : Material.values()) bob.getInventory().addItem(new ItemStack(type));
        ticks(1);
        server.handle("/restart");
        // Every player, the dead alice included, must be back in survival with full health and
        // food, with nothing held or active, and must have been told that the game started.
        for (Player player : server.getOnlinePlayers()) {
            assertEquals(player.getName() + ": SURVIVAL, health 20.0, food 20, inventory [], effects []",
                    server.handle("look " + player.getName()));
            assertEquals(STARTED, last(player));
        }
        ticks(1);
        handedOut();

        // A fresh server with only alice joined.
        server = new Server();
        server.handle("join alice");
        server.handle("/restart");
        // The restart refusal speaks of active players, not survival players as the start refusal
        // does.
        assertEquals("Could not restart: At least 2 active players are required!", last(server.getConsole()));
    }
}
