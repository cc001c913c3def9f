// Stand-in for the Bukkit API, not the real server: the sounds that the plug-in's settings name.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_BREAK, BLOCK_ANVIL_DESTROY, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP
}
