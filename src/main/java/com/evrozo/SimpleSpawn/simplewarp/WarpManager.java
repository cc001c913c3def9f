/*
 * Keeps all warps in memory, keyed by lowercase name, and writes each change back through
 * WarpsConfig. create, delete, rename, lock and unlock return false and change nothing when the
 * name is missing, already taken, or already in the requested state. teleportInstant moves a
 * player to a warp. It prefers a teleportAsync method found by reflection and falls back to
 * teleport. After a successful move it shows the configured arrival chat message, action bar,
 * particles and sound.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

class WarpManager {

    private final SimpleSpawn plugin;
    private final WarpsConfig cfg;
    /**
     * Keys are stored in lowercase, and each lookup lowercases its argument, so names match
     * without regard to case.
     */
    private final Map<String, WarpData> warps = new ConcurrentHashMap<>();

    WarpManager(SimpleSpawn plugin, WarpsConfig cfg) {
        this.plugin = plugin;
        this.cfg = cfg;
        // Filled once at construction from the warps WarpsConfig already holds.
        warps.putAll(cfg.getAllWarps());
    }

    boolean exists(String name) {
        return warps.containsKey(name.toLowerCase(Locale.ROOT));
    }

    boolean isLocked(String name) {
        WarpData d = warps.get(name.toLowerCase(Locale.ROOT));
        return d != null && d.isLocked();
    }

    Set<String> allNames() {
        // Returns a sorted copy, so callers walk names in order and do not see later changes.
        return new TreeSet<>(warps.keySet());
    }

    /**
     * Returns the names stored in the WarpData, sorted; unlockedNames returns the rest.
     */
    List<String> lockedNames() {
        return warps.values().stream()
                .filter(WarpData::isLocked)
                .map(WarpData::getName)
                .sorted()
                .toList();
    }

    List<String> unlockedNames() {
        return warps.values().stream()
                .filter(w -> !w.isLocked())
                .map(WarpData::getName)
                .sorted()
                .toList();
    }

    boolean create(String name, Location loc) {
        String key = name.toLowerCase(Locale.ROOT);
        if (warps.containsKey(key)) {
            return false;
        }
        // A new warp copies the location's world name, coordinates and facing. It starts unlocked,
        // with no sound, particle or messages of its own.
        WarpData warp = new WarpData(key,
                loc.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ(),
                loc.getYaw(), loc.getPitch(),
                false, null, null, null, null);
        // The map is updated first, and the same data is then written to the config.
        warps.put(key, warp);
        cfg.writeWarp(warp);
        return true;
    }

    boolean delete(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!warps.containsKey(key)) {
            return false;
        }
        warps.remove(key);
        cfg.removeWarp(key);
        return true;
    }

    boolean rename(String oldName, String newName) {
        String oldKey = oldName.toLowerCase(Locale.ROOT);
        String newKey = newName.toLowerCase(Locale.ROOT);
        
        // Fails if the old name is missing or the new one is taken. Renaming "Spawn" to "SPAWN"
        // also fails, because both lowercase to the same key.
        if (!warps.containsKey(oldKey) || warps.containsKey(newKey)) {
            return false;
        }
        // The WarpData is rebuilt rather than edited, copying every field except the name.
        WarpData old = warps.remove(oldKey);
        
        WarpData renamed = new WarpData(newKey, old.getWorld(),
                old.getX(), old.getY(), old.getZ(),
                old.getYaw(), old.getPitch(),
                old.isLocked(),
                old.getSound(), old.getParticle(),
                old.getChatMessage(), old.getActionbarMessage());
        warps.put(newKey, renamed);
        // The old entry is removed from the config before the renamed one is written.
        cfg.removeWarp(oldKey);
        cfg.writeWarp(renamed);
        return true;
    }

    boolean lock(String name) {
        WarpData d = warps.get(name.toLowerCase(Locale.ROOT));
        // Returns false for an unknown warp or one already locked, so the caller can report that
        // nothing changed.
        if (d == null || d.isLocked()) {
            return false;
        }
        d.setLocked(true);
        cfg.writeWarp(d);
        return true;
    }

    boolean unlock(String name) {
        WarpData d = warps.get(name.toLowerCase(Locale.ROOT));
        if (d == null || !d.isLocked()) {
            return false;
        }
        d.setLocked(false);
        cfg.writeWarp(d);
        return true;
    }

    /**
     * Reads a string straight from the raw config. It returns null when there is no config, the
     * path is unset, or the read throws, and the caller then falls through to its next source.
     */
    private String getRawConfigString(String path) {
        try {
            FileConfiguration raw = cfg.raw();
            if (raw == null) {
                return null;
            }
            return raw.getString(path, null);
        } catch (Throwable ex) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    CompletableFuture<Boolean> teleportInstant(Player p, String name) {
        WarpData warp = warps.get(name.toLowerCase(Locale.ROOT));
        if (warp == null) {
            return CompletableFuture.completedFuture(false);
        }

        Location loc = warp.toLocation();
        if (loc == null) {
            return CompletableFuture.completedFuture(false);
        }

        // Holds the arrival effects, which run only after a successful teleport.
        Runnable doEffects = () -> {

            if (cfg.otChatMsg()) {
                String finalChatRaw = null;

                // Chat text comes from the first source that gives one, in this order: the custom
                // text, the raw messages.warp-teleport entry, then cfg.msg. A built-in sentence is
                // used only if cfg.msg throws. Each source has {warpname} replaced.
                if (cfg.otChatCustom()) {
                    String custom = cfg.otChatCustomText();
                    if (custom != null) {
                        finalChatRaw = custom.replace("{warpname}", warp.getName());
                    }
                }

                if (finalChatRaw == null) {
                    String def = getRawConfigString("messages.warp-teleport");
                    if (def != null) {
                        finalChatRaw = def.replace("{warpname}", warp.getName());
                    }
                }

                if (finalChatRaw == null) {
                    try {
                        finalChatRaw = cfg.msg("warp-teleport").replace("{warpname}", warp.getName());
                    } catch (Throwable t) {
                        finalChatRaw = "You teleported to " + warp.getName();
                    }
                }

                String chatToSend;
                if (cfg.isPrefixEnabled()) {
                    // The prefix is joined before coloring so both parts are colored together; a
                    // null prefix counts as empty.
                    String prefixRaw = cfg.prefix() == null ? "" : cfg.prefix();
                    chatToSend = prefixRaw + finalChatRaw;
                } else {
                    chatToSend = finalChatRaw;
                }

                p.sendMessage(WarpMsg.color(chatToSend));
            }

            if (cfg.otABMsg() && cfg.actionbarEnabled()) {
                String finalAb = null;

                // The action bar uses the same order but has no built-in fallback, so nothing is
                // sent when every source gives null.
                if (cfg.otABCustom()) {
                    String custom = cfg.otABCustomText();
                    if (custom != null) {
                        finalAb = custom.replace("{warpname}", warp.getName());
                    }
                }

                if (finalAb == null) {
                    String def = getRawConfigString("actionbar_messages.teleported");
                    if (def != null) {
                        finalAb = def.replace("{warpname}", warp.getName());
                    }
                }

                if (finalAb == null) {
                    try {
                        String templ = cfg.ab("teleported");
                        if (templ != null) {
                            finalAb = templ.replace("{warpname}", warp.getName());
                        }
                    } catch (Throwable t) {
                        finalAb = null;
                    }
                }

                if (finalAb != null) {
                    WarpMsg.actionbar(p, finalAb);
                }
            }

            if (cfg.otParticle()) {
                try {
                    // Unknown particle names are skipped without any message.
                    Particle particle = Particle.valueOf(cfg.otParticleName());
                    p.getWorld().spawnParticle(particle, p.getLocation(),
                            cfg.otParticleCount(),
                            cfg.otParticleSize(), cfg.otParticleSize(),
                            cfg.otParticleSize(), 0.01);
                } catch (IllegalArgumentException ignored) {}
            }

            if (cfg.otSound()) {
                Sound s = SoundCompat.resolve(cfg.otSoundName());
                if (s != null) {
                    if (cfg.otAllPlayers()) {
                        p.getWorld().playSound(p.getLocation(), s,
                                cfg.otSoundVol(), cfg.otSoundPitch());
                    } else {
                        p.playSound(p.getLocation(), s,
                                cfg.otSoundVol(), cfg.otSoundPitch());
                    }
                }
            }
        };

        try {
            // Looked up by reflection so the same code runs whether or not the Player class offers
            // teleportAsync(Location). If the method is missing, the result is not a
            // CompletableFuture, or the call throws, control falls through to the blocking
            // teleport below. Only a missing method is passed over without printing anything.
            Method method = p.getClass().getMethod("teleportAsync", Location.class);
            Object result = method.invoke(p, loc);
            if (result instanceof CompletableFuture) {
                // The cast is unchecked: the result is treated as a Boolean future, and only TRUE
                // counts as success.
                CompletableFuture<Boolean> future = (CompletableFuture<Boolean>) result;
                return future.thenApply(ok -> {
                    if (Boolean.TRUE.equals(ok)) {
                        // The effects are scheduled one unit later through
                        // Scheduler.runEntityLater rather than run inside the future's callback.
                        Scheduler.runEntityLater(p, doEffects, 1L);
                        return true;
                    }
                    return false;
                });
            }
        } catch (NoSuchMethodException ignored) {

        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // On the blocking path the effects run at once after success; any exception is printed
            // and reported as false.
            boolean ok = p.teleport(loc);
            if (ok) {
                doEffects.run();
            }
            return CompletableFuture.completedFuture(ok);
        } catch (Throwable t) {
            t.printStackTrace();
            return CompletableFuture.completedFuture(false);
        }
    }
}
