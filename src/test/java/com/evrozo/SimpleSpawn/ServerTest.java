package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Starts the plug-in on the stand-in server from the test classpath, as the server loads it. */
abstract class ServerTest {
    @TempDir
    File root;
    final List<String> output = Collections.synchronizedList(new ArrayList<>());
    Server server;
    Console console;

    @BeforeEach
    void start() throws Exception {
        output.clear();
        server = new Server(root, output::add);
        server.load(getClass().getClassLoader());
        console = new Console(server);
        // The update check logs from another thread; it is awaited so that its line comes first.
        await(() -> List.copyOf(output).stream().anyMatch(line -> line.contains("[SimpleSpawn] ")));
    }

    @AfterEach
    void stop() {
        server.disable();
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs console lines; "wait N" ticks N seconds by hand. */
    void run(String... lines) {
        for (String line : lines) {
            if (line.startsWith("wait ")) {
                for (int i = 0; i < 20 * Integer.parseInt(line.substring(5)); i++) server.tick();
            } else {
                console.run(line);
            }
        }
    }

    File file(String name) {
        return new File(root, "plugins/SimpleSpawn/" + name);
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /** Sets one key in a file of the data folder. */
    void set(String name, String key, Object value) throws IOException {
        YamlConfiguration config = yaml(name);
        config.set(key, value);
        config.save(file(name));
    }

    /** The output lines since the last call, and clears them. */
    List<String> said() {
        synchronized (output) {
            List<String> lines = new ArrayList<>(output);
            output.clear();
            return lines;
        }
    }

    void assertSaid(String... fragments) {
        List<String> lines = said();
        for (String fragment : fragments) {
            assertTrue(lines.stream().anyMatch(line -> line.contains(fragment)), () -> "no line with '" + fragment + "' in " + lines);
        }
    }

    void assertNotSaid(String fragment) {
        List<String> lines = said();
        assertTrue(lines.stream().noneMatch(line -> line.contains(fragment)), () -> "a line with '" + fragment + "' in " + lines);
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
