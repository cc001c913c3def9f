/*
 * Checks what enabling and disabling the plug-in leave behind: the data files, the bStats folder,
 * the registered commands, and the spawns written back on disable. It also checks that turning
 * SimpleWarp off in warpconfig.yml drops only the warp commands.
 */
package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTest {

    @Test
    void enableWritesTheFilesAndCommandsAndDisableSavesTheSpawns() throws Exception {
        assertSaid("[INFO] SimpleSpawn was loaded successfully! [Folia: false]");
        for (String name : List.of("config.yml", "warpconfig.yml", "locations.yml", "warps.yml")) {
            assertTrue(file(name).exists(), name);
        }
        await(() -> new File(root, "plugins/bStats/config.yml").exists());
        for (String command : List.of("simplespawn", "spawn", "warp", "warps", "simplewarp", "sw")) {
            assertNotNull(server.getCommandMap().getCommand(command), command);
        }

        run("join Steve", "op Steve", "Steve /simplespawn setspawn 1");
        // Deleting locations.yml after setspawn means the spawn read back below can only come from
        // the write made while disabling.
        assertTrue(file("locations.yml").delete());
        server.disable();
        assertEquals("world", yaml("locations.yml").getString("spawns.1.world"));
    }

    @Test
    void disablingSimpleWarpRemovesTheWarpCommandsOnly() throws Exception {
        set("warpconfig.yml", "Simplewarp-enabled", false);
        restart();
        run("wait 1", "join Steve", "Steve /warp shop", "Steve /warps", "Steve /simplewarp help", "Steve /sw help", "Steve /spawn");
        // Only the four warp commands may be unknown; a fifth such line would mean /spawn was
        // dropped as well.
        assertEquals(4, said().stream().filter(line -> line.equals("[Steve] Unknown command. Type \"/help\" for help.")).count());
        // said() above cleared the output, so /spawn is run again to read its own reply.
        run("Steve /spawn");
        assertSaid("The spawn has not been set.");
    }
}
