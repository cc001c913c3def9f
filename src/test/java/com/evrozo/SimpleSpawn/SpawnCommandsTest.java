/*
 * Drives the /simplespawn subcommands and /spawn through console lines, then checks both the
 * replies and locations.yml or config.yml on disk. Steve is an operator and Alex is not, so each
 * permission check has one player on each side. Replies are read with said() or assertSaid(),
 * which clear the output, so every assertion sees only the lines since the one before.
 */
package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpawnCommandsTest extends ServerTest {

    @BeforeEach
    void operator() {
        run("join Steve", "op Steve", "join Alex");
        // Drops the join and op output so the first assertion of each test sees only its own
        // commands.
        said();
    }

    @Test
    void setspawnWritesTheSpawnWhereTheOperatorStandsAndRefusesAnIdInUse() {
        run("move Steve 10 70 -5", "Steve /simplespawn setspawn 1");
        assertSaid("Spawn 1 has been set.");
        assertEquals("world", yaml("locations.yml").getString("spawns.1.world"));
        assertEquals(10.0, yaml("locations.yml").getDouble("spawns.1.x"));
        assertEquals(70.0, yaml("locations.yml").getDouble("spawns.1.y"));

        // The second setspawn is made from another spot; x staying at 10 shows the existing spawn
        // was not overwritten.
        run("move Steve 0 64 0", "Steve /simplespawn setspawn 1");
        assertSaid("Spawn 1 already exists.");
        assertEquals(10.0, yaml("locations.yml").getDouble("spawns.1.x"));
    }

    @Test
    void deletespawnRemovesTheSpawn() {
        run("Steve /simplespawn setspawn 1", "Steve /simplespawn deletespawn 1");
        assertSaid("The spawn has been deleted.");
        assertFalse(yaml("locations.yml").contains("spawns.1"));

        run("Steve /simplespawn deletespawn 1");
        assertSaid("That spawn does not exist.");
    }

    @Test
    void aLockedSpawnRefusesSpawnUntilUnlocked() {
        run("Steve /simplespawn setspawn 1", "Steve /simplespawn lockspawn 1");
        assertSaid("The spawn has been locked.");
        assertTrue(yaml("locations.yml").getBoolean("spawns.1.locked"));

        // Both players are refused, so a lock holds even for an operator.
        run("Alex /spawn", "Steve /spawn");
        assertEquals(2, said().stream().filter(line -> line.contains("This spawn is locked.")).count());

        run("Steve /simplespawn unlockspawn 1", "Alex /spawn");
        assertSaid("The spawn has been unlocked.", "[Alex] §8[§bSimpleSpawn§8] §7You will be teleported in 5 seconds.");

        // Id 9 was never set, and lockspawn and unlockspawn each answer with their own not-found
        // message.
        run("Steve /simplespawn lockspawn 9", "Steve /simplespawn unlockspawn 9");
        assertSaid("Could not lock that spawn: it does not exist.", "That spawn does not exist.");
    }

    @Test
    void listspawnsListsTheIdsInOrderWithLockedOnesInRed() {
        run("Steve /simplespawn listspawns");
        assertSaid("No spawns have been set.");

        // Ids are set as 10 then 2, and the listing puts 2 before 10: a numeric order, neither
        // insertion order nor text order, where "10" would sort first.
        run("Steve /simplespawn setspawn 10", "Steve /simplespawn setspawn 2", "Steve /simplespawn lockspawn 10");
        said();
        run("Steve /simplespawn listspawns");
        assertEquals(List.of("[Steve] §8[§bSimpleSpawn§8] §7Spawns:", "[Steve] §a- Spawn ID: 2", "[Steve] §c- Spawn ID: 10"), said());
    }

    @Test
    void reloadTakesAnEditedConfig() throws Exception {
        set("config.yml", "messages.spawn-not-set", "&cNo spawn yet");
        // The edited message is only on disk; Alex's reload is refused, so /spawn still shows the
        // old text until an operator reloads.
        run("Alex /simplespawn reload", "Steve /spawn");
        assertSaid("[Alex] §8[§bSimpleSpawn§8] §cYou do not have permission to do that.", "The spawn has not been set.");

        run("Steve /simplespawn reload", "Steve /spawn");
        assertSaid("The configuration has been reloaded.", "§cNo spawn yet");
    }

    @Test
    void recreateconfigWritesTheJarsConfigAndKeepsTheOldOne() throws Exception {
        set("config.yml", "command_cooldown.seconds", 99);
        run("Steve /simplespawn recreateconfig");
        assertSaid("New config.yml has been created.");
        // recreateconfig keeps the old file as oldconfig.yml, so the user's 99 survives there
        // while config.yml gets the jar's 60.
        assertEquals(99, yaml("oldconfig.yml").getInt("command_cooldown.seconds"));
        assertEquals(60, yaml("config.yml").getInt("command_cooldown.seconds"));
    }

    @Test
    void updateconfigAddsMissingKeysAndKeepsUserValues() throws Exception {
        run("Steve /simplespawn updateconfig");
        assertSaid("config.yml is already up to date.");

        set("config.yml", "messages.void-teleported", null);
        set("config.yml", "command_cooldown.seconds", 7);
        // With one key removed and one changed, the update restores the removed key with the jar's
        // text and keeps the changed 7.
        run("Steve /simplespawn updateconfig");
        assertSaid("config.yml has been updated.");
        assertEquals("&aYou were saved from the void.", yaml("config.yml").getString("messages.void-teleported"));
        assertEquals(7, yaml("config.yml").getInt("command_cooldown.seconds"));

        set("config.yml", "ConfigVersion", "0.9");
        // No key is missing now; a differing ConfigVersion alone is enough to trigger an update,
        // and the jar's value replaces it.
        run("Steve /simplespawn updateconfig");
        assertSaid("config.yml has been updated.");
        assertEquals("1.0.0", yaml("config.yml").getString("ConfigVersion"));
    }

    @Test
    void versionAndHelp() {
        run("Alex /simplespawn version", "Steve /simplespawn help");
        assertSaid("[Alex] §8[§bSimpleSpawn§8] §7SimpleSpawn version §b1.0.0", "[Steve] §b§lSimpleSpawn §7commands:");

        run("Alex /simplespawn help");
        assertSaid("[Alex] §8[§bSimpleSpawn§8] §cYou do not have permission to do that.");
    }

    @Test
    void tabCompletesSubcommandsByPermissionAndSpawnIds() {
        run("Steve /simplespawn setspawn 1", "Steve /simplespawn setspawn 2", "Steve /simplespawn lockspawn 2");
        said();
        run("tab Steve /simplespawn ", "tab Steve /simplespawn l", "tab Alex /simplespawn ",
                "tab Steve /simplespawn deletespawn ", "tab Steve /simplespawn lockspawn ", "tab Steve /simplespawn unlockspawn ");
        // An empty last argument lists every subcommand Steve may use, and "l" lists only those
        // starting with it, while Alex gets none. lockspawn offers only unlocked id 1, unlockspawn
        // only locked id 2, and deletespawn both.
        assertEquals(List.of(
                "[Steve tab] reload, setspawn, recreateconfig, version, deletespawn, lockspawn, unlockspawn, listspawns, help, updateconfig",
                "[Steve tab] lockspawn, listspawns",
                "[Alex tab] ",
                "[Steve tab] 1, 2",
                "[Steve tab] 1",
                "[Steve tab] 2"), said());
    }

    @Test
    void mistakesAreAnsweredWithoutChangingSpawns() {
        // Lines without a player name are sent by the console.
        run("Steve /simplespawn setspawn", "Steve /simplespawn setspawn abc", "Steve /simplespawn lockspawn x",
                "Steve /simplespawn", "Steve /simplespawn teleport", "Alex /simplespawn setspawn 1",
                "/simplespawn setspawn 1", "/spawn");
        assertSaid("Usage: /simplespawn setspawn <id>", "The spawn ID must be a whole number.",
                "[Steve] §8[§bSimpleSpawn§8] §cUnknown command. Use /simplespawn help.",
                "[Alex] §8[§bSimpleSpawn§8] §cYou do not have permission to do that.",
                "[console] §8[§bSimpleSpawn§8] §cOnly players can use this command.");
        assertFalse(yaml("locations.yml").contains("spawns"));
    }
}
