// Stand-in for the Bukkit API, not the real server: the particles that the plug-in's settings name.
package org.bukkit;

public enum Particle {
    END_ROD, FLAME, TOTEM, VILLAGER_HAPPY
}
