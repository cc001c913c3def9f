// Stand-in for a player on the Paper server, not a real one: what the player gets is printed.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final EntityScheduler scheduler = new EntityScheduler();
    private Location location;
    private boolean op;
    private int joins;
    private float fallDistance;

    public StandInPlayer(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server.getWorld("world"), 0.5, 64, 0.5);
    }

    void joined() { joins++; }

    void setLocation(Location location) { this.location = location; }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public Location getLocation() { return location; }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean isOp() { return op; }

    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(op, permission); }

    /**
     * Counts joins in this run only, so it is false on the first join; a real server reads the
     * player's saved data.
     */
    @Override
    public boolean hasPlayedBefore() { return joins > 1; }

    @Override
    public void setFallDistance(float distance) { fallDistance = distance; }

    /**
     * Fixed at 0, whereas a real entity reports its remaining invulnerability ticks after damage.
     */
    @Override
    public int getNoDamageTicks() { return 0; }

    /**
     * Always succeeds without firing PlayerTeleportEvent; on a real server, listeners can cancel
     * that event, and teleport then returns false.
     */
    @Override
    public boolean teleport(Location target) {
        location = target;
        fallDistance = 0;
        server.print("[" + name + "] teleported to " + target);
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location target) {
        return CompletableFuture.completedFuture(teleport(target));
    }

    @Override
    public EntityScheduler getScheduler() { return scheduler; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    @Override
    public Spigot spigot() {
        return (type, components) -> server.print("[" + name + (type == ChatMessageType.ACTION_BAR ? " actionbar] " : "] ")
                + BaseComponent.toLegacyText(components));
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        server.print("[" + name + "] particle " + particle + " x" + count);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound);
    }
}
