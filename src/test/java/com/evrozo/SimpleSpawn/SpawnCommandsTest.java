package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpawnCommandsTest extends ServerTest {

    @Test
    void setspawnWritesTheSpawnWhereTheOperatorStands() {
        run("join Steve", "op Steve", "move Steve 10 70 -5", "Steve /simplespawn setspawn 1");

        assertSaid("Spawn 1 has been set.");
        assertEquals("world", yaml("locations.yml").getString("spawns.1.world"));
        assertEquals(10.0, yaml("locations.yml").getDouble("spawns.1.x"));
        assertEquals(70.0, yaml("locations.yml").getDouble("spawns.1.y"));
    }
}
