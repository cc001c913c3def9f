// Stand-in for the Bukkit API, not the real server: a named world that prints its effects.
package org.bukkit;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        server.print("[" + name + "] particle " + particle + " x" + count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound);
    }
}
