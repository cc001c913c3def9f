// Stand-in for the Spigot (Bukkit) API, not the real server.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    boolean hasPlayedBefore();

    void setFallDistance(float distance);

    int getNoDamageTicks();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    /**
     * Spigot is an interface in this stub, unlike the Spigot API, where Player.Spigot is a nested
     * class.
     */
    interface Spigot {
        void sendMessage(ChatMessageType type, BaseComponent... components);
    }
}
