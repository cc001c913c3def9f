// Stand-in for the Bukkit API, not the real server: a block position, equal by world and coordinates.
package org.bukkit.block;

import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
}
