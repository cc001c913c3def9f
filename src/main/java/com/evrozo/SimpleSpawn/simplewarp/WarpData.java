package com.evrozo.SimpleSpawn.simplewarp;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One warp as warps.yml stores it. The world is kept by name, so a warp in a world that is not
 * loaded survives. Sound, particle and the two messages may be null.
 */
class WarpData {

    private final String name;
    private final String world;
    private final double x, y, z;
    private final float yaw, pitch;
    private boolean locked;
    private final String sound;
    private final String particle;
    private final String chatMessage;
    private final String actionbarMessage;

    WarpData(String name, String world, double x, double y, double z, float yaw, float pitch,
             boolean locked, String sound, String particle, String chatMessage, String actionbarMessage) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.locked = locked;
        this.sound = sound;
        this.particle = particle;
        this.chatMessage = chatMessage;
        this.actionbarMessage = actionbarMessage;
    }

    /**
     * Null for a missing entry or one without a world. The name is lowercased, as WarpManager's
     * keys are.
     */
    static WarpData fromConfig(ConfigurationSection section, String name) {
        if (section == null || section.getString("world") == null) {
            return null;
        }
        return new WarpData(name.toLowerCase(Locale.ROOT), section.getString("world"),
                section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"),
                section.getBoolean("locked", false),
                section.getString("sound"), section.getString("particle"),
                section.getString("message.chat"), section.getString("message.actionbar"));
    }

    /**
     * Null while the world is not loaded.
     */
    Location toLocation() {
        World w = Bukkit.getWorld(world);
        return w == null ? null : new Location(w, x, y, z, yaw, pitch);
    }

    String getName() { return name; }
    String getWorld() { return world; }
    double getX() { return x; }
    double getY() { return y; }
    double getZ() { return z; }
    float getYaw() { return yaw; }
    float getPitch() { return pitch; }
    boolean isLocked() { return locked; }
    void setLocked(boolean locked) { this.locked = locked; }
    String getSound() { return sound; }
    String getParticle() { return particle; }
    String getChatMessage() { return chatMessage; }
    String getActionbarMessage() { return actionbarMessage; }
}
