/*
 * Tests the spawn teleports: the /spawn countdown and cooldown, what cancels it, and the join,
 * first-join, quit, respawn and void handling switched on in config.yml. Each test starts with
 * spawn 1 at 10 70 -5 and Steve moved back to 0 64 0, so a TO_SPAWN line proves a teleport
 * happened. Options are set on disk and then read through /simplespawn reload.
 */
package com.evrozo.SimpleSpawn;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpawnTeleportTest extends ServerTest {
    /**
     * The line printed when a player is teleported to spawn 1.
     */
    private static final String TO_SPAWN = "teleported to world 10.0 70.0 -5.0";

    @BeforeEach
    void spawnOne() {
        run("join Steve", "op Steve", "move Steve 10 70 -5", "Steve /simplespawn setspawn 1", "move Steve 0 64 0", "join Alex");
        said();
    }

    @Test
    void spawnCountsDownThenTeleportsThenCoolsDown() {
        run("Steve /spawn");
        assertSaid("You will be teleported in 5 seconds.", "[Steve] §8[§bSimpleSpawn§8] §e5...", "[Steve actionbar] §f§e5");
        // After four seconds the count has reached 1 but no teleport has happened; the fifth
        // second completes it.
        run("wait 4");
        assertSaid("§e4...", "§e1...");
        assertNotSaid(TO_SPAWN);
        run("wait 1");
        assertSaid("[Steve] " + TO_SPAWN, "Teleported to spawn 1.");

        run("Steve /spawn");
        assertSaid("You must wait 60 seconds before using this again.");
    }

    @Test
    void movingOrTakingDamageCancelsTheCountdown() throws Exception {
        run("Steve /spawn", "move Steve 3 64 0", "wait 6");
        assertSaid("Teleport cancelled because you moved.", "[Steve actionbar] §f§cTeleport cancelled");
        assertNotSaid(TO_SPAWN);

        // Damage does not cancel by default, so Alex still arrives; the option is turned on below.
        run("Alex /spawn", "damage Alex", "wait 6");
        assertSaid("[Alex] " + TO_SPAWN);

        set("config.yml", "damage-cancel.cancel-on-damage", true);
        run("/simplespawn reload", "Steve /spawn", "wait 1", "damage Steve", "wait 6");
        assertSaid("Teleport cancelled because you took damage.");
        assertNotSaid(TO_SPAWN);
    }

    @Test
    void aBlacklistedWorldRefusesSpawn() throws Exception {
        set("config.yml", "world-blacklist.enabled", true);
        set("config.yml", "world-blacklist.blacklist-worlds", List.of("world_nether"));
        run("/simplespawn reload", "move Steve 0 64 0 world_nether", "Steve /spawn", "wait 6");
        assertSaid("You cannot teleport from this world.", "[Steve actionbar] §f§cTeleporting is blocked in this world");
        assertNotSaid(TO_SPAWN);
    }

    @Test
    void joinSendsTheJoinMessageAndTeleportsWhenOn() throws Exception {
        // With the join options at their defaults, a join brings neither a broadcast nor a
        // teleport.
        run("quit Alex", "join Alex", "wait 1");
        assertNotSaid("[broadcast]");
        assertNotSaid(TO_SPAWN);

        set("config.yml", "on_join_tp.enabled", true);
        set("config.yml", "on_join_tp.join-message_enabled", true);
        run("/simplespawn reload", "quit Alex", "join Alex", "wait 1");
        assertSaid("[broadcast] §eAlex joined the server.", "[Alex] " + TO_SPAWN);
    }

    @Test
    void firstJoinTeleportsAndWelcomesEveryoneOnline() throws Exception {
        set("config.yml", "on_first_join_tp.enabled", true);
        set("config.yml", "on_first_join_tp.first_join-message_enabled", true);
        run("/simplespawn reload", "join Bob", "wait 1");
        assertSaid("[Bob] " + TO_SPAWN, "[Steve] §dWelcome Bob to the server!", "[Alex] §dWelcome Bob to the server!");

        // A second join of the same player is no longer a first join, so no welcome is sent.
        run("quit Bob", "join Bob", "wait 1");
        assertNotSaid("Welcome");
    }

    @Test
    void quitSendsTheLeaveMessageAndCancelsAPendingSpawn() throws Exception {
        run("quit Steve");
        assertNotSaid("[broadcast]");

        set("config.yml", "on_join_tp.leave-message_enabled", true);
        run("/simplespawn reload", "Alex /spawn", "quit Alex");
        assertSaid("[broadcast] §7Alex left the server.");
        // Waiting past the countdown shows that quitting cancelled Alex's pending /spawn.
        run("wait 6");
        assertNotSaid(TO_SPAWN);
    }

    @Test
    void respawnIsAtTheSpawnUnlessAtABedOrAnchor() throws Exception {
        // Without on_respawn_tp the player respawns at the world's own point, 0.5 64 0.5.
        run("respawn Steve");
        assertSaid("[Steve] respawned at world 0.5 64.0 0.5");

        set("config.yml", "on_respawn_tp.enabled", true);
        // With it on, a plain respawn goes to spawn 1 while a bed or anchor respawn keeps the
        // world point, until ignore_bed_anchor sends those to spawn 1 too.
        run("/simplespawn reload", "respawn Steve", "respawn Steve bed", "respawn Steve anchor");
        assertSaid("[Steve] respawned at world 10.0 70.0 -5.0", "[Steve] respawned at world 0.5 64.0 0.5");

        set("config.yml", "on_respawn_tp.ignore_bed_anchor", true);
        run("/simplespawn reload", "respawn Steve bed");
        assertSaid("[Steve] respawned at world 10.0 70.0 -5.0");
    }

    @Test
    void fallingIntoTheVoidTeleportsToTheVoidSpawn() throws Exception {
        set("config.yml", "teleport-out-of-void.enabled", true);
        // Alex at -60, then -50, stays in place; the later moves to -70 and -80 do trigger, so the
        // trigger height lies between -60 and -80.
        run("/simplespawn reload", "move Alex 0 -60 0", "move Alex 0 -50 0", "wait 1");
        assertNotSaid(TO_SPAWN);

        run("move Alex 0 -70 0", "move Alex 0 -80 0", "wait 1");
        assertSaid("You were saved from the void.", "[Alex] " + TO_SPAWN);
    }
}
