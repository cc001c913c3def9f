/*
 * Plays a named particle or sound at a player's location, for that player alone or for every
 * online player, matching names to enum constants case-insensitively and silently skipping names
 * that match none.
 */
package com.evrozo.SimpleSpawn.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class VisualEffectUtils {
    
    public static void playParticle(Player target, String particleName, int amount, float size, boolean allPlayers) {
        Particle particle;

        try {
            // Upper-casing lets "flame" match FLAME; an unknown name makes valueOf throw and the
            // method returns without effect.
            particle = Particle.valueOf(particleName.toUpperCase());
        } catch (IllegalArgumentException ex) {
            return;
        }
        Location loc = target.getLocation();
        // Spawning through a player shows particles only to that player, so each viewer gets its
        // own call, all at the target's location.
        if (allPlayers) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                // size is the spread on each of the three axes; the last argument, 0.0, is the
                // particle's extra speed value.
                p.spawnParticle(particle, loc, amount, size, size, size, 0.0);
            }
        } else {
            target.spawnParticle(particle, loc, amount, size, size, size, 0.0);
        }
    }
    
    public static void playSound(Player target, String soundName, float volume, float pitch, boolean allPlayers) {
        Sound sound;

        try {
            sound = Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException ex) {
            return;
        }
        Location loc = target.getLocation();
        // Every online player hears the sound placed at the target's location, not at their own.
        if (allPlayers) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.playSound(loc, sound, volume, pitch);
            }
        } else {
            target.playSound(loc, sound, volume, pitch);
        }
    }
}
