// Stand-in for the Paper server's start, not the real one: the console runner that STANDIN.md describes.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public final class Main {
    private Main() {}

    /** Loads the plug-in jar named first, then runs console lines from standard input at 20 ticks a second. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        // Loads only the single jar given as the first argument; a real Paper server loads each
        // plug-in jar in its plugins folder.
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long waitTicks = 0;
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            server.tick();
            if (waitTicks > 0) waitTicks--;
            for (String line = waitTicks > 0 ? null : lines.poll(); line != null; line = waitTicks > 0 ? null : lines.poll()) {
                if (line.isBlank()) continue;
                if (line.strip().equals("stop")) {
                    server.disable();
                    System.exit(0);
                }
                if (line.startsWith("wait ")) waitTicks = Math.round(20 * Double.parseDouble(line.substring(5).strip()));
                else console.run(line);
            }
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }
}
