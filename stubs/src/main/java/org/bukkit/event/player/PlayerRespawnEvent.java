// Stand-in for the Bukkit API, not the real server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;
    private final boolean bedSpawn;
    private final boolean anchorSpawn;

    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean bedSpawn, boolean anchorSpawn) {
        super(player);
        this.respawnLocation = respawnLocation;
        this.bedSpawn = bedSpawn;
        this.anchorSpawn = anchorSpawn;
    }

    public Location getRespawnLocation() { return respawnLocation; }

    /**
     * Bukkit rejects a null location or one without a world; this stub stores any value.
     */
    public void setRespawnLocation(Location respawnLocation) { this.respawnLocation = respawnLocation; }

    public boolean isBedSpawn() { return bedSpawn; }

    public boolean isAnchorSpawn() { return anchorSpawn; }
}
