/*
 * Cancels a player's pending warp teleport when they move too far or take damage. Each check runs
 * only if it is enabled in the config and the player lacks its bypass permission.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

class WarpListener implements Listener {

    private final WarpsConfig cfg;
    private final TeleportController tp;

    WarpListener(WarpsConfig cfg, TeleportController tp) {
        this.cfg = cfg;
        this.tp = tp;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (!cfg.mvEnabled()) {
            return;
        }

        Player p = e.getPlayer();
        if (!tp.hasPending(p)) {
            return;
        }

        if (p.hasPermission("simplewarp.bypass.movement")) {
            return;
        }

        TeleportTask t = tp.getPending(p);
        // Fetched again because the entry can be removed between the two calls, for example when
        // the teleport finishes.
        if (t == null) {
            return;
        }

        // When block checking is on, stepping into any other block cancels, even if the distance
        // is still under the sensitivity.
        if (cfg.mvBlockChange()) {
            if (e.getFrom().getBlockX() != e.getTo().getBlockX()
                    || e.getFrom().getBlockY() != e.getTo().getBlockY()
                    || e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
                tp.cancelForMovement(p);
                return;
            }
        }

        // Squared values are compared to avoid a square root. A sensitivity of 0.5 gives a limit
        // of 0.25, so a spot 0.6 blocks away (0.36) cancels.
        if (e.getTo().distanceSquared(t.startLocation())
                > (cfg.mvSensitivity() * cfg.mvSensitivity())) {
            tp.cancelForMovement(p);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (!cfg.dmgEnabled()) {
            return;
        }
        // Damage to entities other than players is ignored.
        if (!(e.getEntity() instanceof Player p)) {
            return;
        }
        if (!tp.hasPending(p)) {
            return;
        }

        if (p.hasPermission("simplewarp.bypass.damage")) {
            return;
        }
        tp.cancelForDamage(p);
    }
}
