/*
 * Runs one warp teleport for one player, either at once or after a countdown. start records the
 * starting spot and sends the first delay and countdown notices. It then schedules a repeating job
 * that lowers the remaining seconds, shows the new count with optional particles and sound, and
 * teleports once the count reaches zero. The cancel paths stop that job, may send a movement or
 * damage notice and a cancel sound, and run the cancel callback. doTeleport reports the outcome
 * through the finish or cancel callback.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

class TeleportTask {

    private final SimpleSpawn plugin;
    private final WarpsConfig cfg;

    private final WarpManager manager;
    private final Player player;
    private final String warpName;

    /**
     * Holds the seconds still to wait; the timer job lowers it, and zero or less at start means
     * teleport at once.
     */
    private int seconds;

    private final Consumer<Player> onFinish;
    private final Consumer<Player> onCancel;
    /**
     * Stays null until the countdown is scheduled, and is set back to null by cancelTimerOnly.
     */
    private Scheduler.Handle timer;

    /**
     * Set by start; WarpListener measures a player's movement from this spot.
     */
    private Location start;

    TeleportTask(SimpleSpawn plugin, WarpsConfig cfg, WarpManager manager,
            Player p, String warpName, int seconds,
            Consumer<Player> onFinish,
            Consumer<Player> onCancel) {
        this.plugin     = plugin;
        this.cfg        = cfg;
        this.manager    = manager;
        this.player     = p;
        // Lowercased to match the manager's keys.
        this.warpName   = warpName.toLowerCase(Locale.ROOT);
        this.seconds    = seconds;
        this.onFinish   = onFinish;
        this.onCancel   = onCancel;
    }

    void start() {
        // The location is cloned so the stored spot stays where the countdown began while the
        // player moves.
        start = player.getLocation().clone();

        // A delay of zero, as when the delay is disabled or bypassed, skips every notice and the
        // timer.
        if (seconds <= 0) {
            doTeleport();
            return;
        }

        // For example, with 3 seconds the first notices show 3, the job's first two runs show 2
        // and 1, and its third run reaches 0 and teleports.
        int initial = seconds;

        if (cfg.tdChatDelay() && cfg.tdEnabled()) {
            player.sendMessage(WarpMsg.color(
                    cfg.msg("teleport-delay").replace("{time}", String.valueOf(initial))));
        }
        if (cfg.tdChatCountdown() && cfg.tdEnabled()) {
            player.sendMessage(WarpMsg.color(
                    cfg.msg("countdown").replace("{time}", String.valueOf(initial))));
        }
        if (cfg.tdABDelay() && cfg.actionbarEnabled() && cfg.tdEnabled()) {
            String ab = cfg.ab("teleport-delay");
            if (ab != null) {
                WarpMsg.actionbar(player, ab.replace("{time}", String.valueOf(initial)));
            }
        }
        if (cfg.tdABCountdown() && cfg.actionbarEnabled() && cfg.tdEnabled()) {
            String ab = cfg.ab("countdown");
            if (ab != null) {
                WarpMsg.actionbar(player, ab.replace("{time}", String.valueOf(initial)));
            }
        }

        // Scheduled with 20 as both the first delay and the period; every later notice uses the
        // lowered count.
        timer = Scheduler.runEntityTimer(player, () -> {
            seconds--;

            if (seconds <= 0) {
                // The timer is stopped before teleporting so that no further run fires during the
                // teleport.
                cancelTimerOnly();
                doTeleport();
                return;
            }

            if (cfg.tdChatCountdown() && cfg.tdEnabled()) {
                player.sendMessage(WarpMsg.color(
                        cfg.msg("countdown").replace("{time}", String.valueOf(seconds))));
            }
            if (cfg.tdABCountdown() && cfg.actionbarEnabled() && cfg.tdEnabled()) {
                String ab = cfg.ab("countdown");
                if (ab != null) {
                    WarpMsg.actionbar(player, ab.replace("{time}", String.valueOf(seconds)));
                }
            }

            if (cfg.tdParticle() && cfg.tdEnabled()) {
                // An unknown particle name, or any IllegalArgumentException raised while spawning
                // it, skips the particle for that run only.
                try {
                    Particle particle = Particle.valueOf(cfg.tdParticleName());
                    player.getWorld().spawnParticle(particle,
                            player.getLocation(), cfg.tdParticleCount(),
                            cfg.tdParticleSize(), cfg.tdParticleSize(),
                            cfg.tdParticleSize(), 0.01);
                } catch (IllegalArgumentException ignored) {}
            }

            if (cfg.tdSound() && cfg.tdEnabled()) {
                Sound s = SoundCompat.resolve(cfg.tdSoundName());
                if (s != null) {
                    // With tdAllPlayers set, the sound plays at the player's position for the
                    // whole world; otherwise only this player hears it.
                    if (cfg.tdAllPlayers()) {
                        player.getWorld().playSound(player.getLocation(),
                                s, cfg.tdSoundVol(), cfg.tdSoundPitch());
                    } else {
                        player.playSound(player.getLocation(),
                                s, cfg.tdSoundVol(), cfg.tdSoundPitch());
                    }
                }
            }

        }, 20L, 20L);
    }

    void cancelForMovement() { cancelCommon(true); }
    void cancelForDamage()   { cancelCommon(false); }

    /**
     * true chooses the movement notice keys and false the damage ones; both cases share the cancel
     * sound.
     */
    private void cancelCommon(boolean movement) {
        cancelTimerOnly();

        if (movement) {
            if (cfg.mvChat()) {
                player.sendMessage(WarpMsg.color(cfg.msg("teleport-cancelled")));
            }
            if (cfg.mvAB() && cfg.actionbarEnabled()) {
                String ab = cfg.ab("teleport-cancelled");
                if (ab != null) {
                    WarpMsg.actionbar(player, ab);
                }
            }
        } else {
            if (cfg.dmgChat()) {
                player.sendMessage(WarpMsg.color(cfg.msg("damage-cancelled")));
            }
            if (cfg.dmgAB() && cfg.actionbarEnabled()) {
                String ab = cfg.ab("damage-cancelled");
                if (ab != null) {
                    WarpMsg.actionbar(player, ab);
                }
            }
        }

        if (cfg.csEnabled()) {
            Sound s = SoundCompat.resolve(cfg.csName());
            if (s != null) {
                if (cfg.csAllPlayers()) {
                    player.getWorld().playSound(player.getLocation(),
                            s, cfg.csVol(), cfg.csPitch());
                } else {
                    player.playSound(player.getLocation(),
                            s, cfg.csVol(), cfg.csPitch());
                }
            }
        }

        // Errors from the callback are swallowed so that the cancel still completes.
        try { onCancel.accept(player); } catch (Throwable ignored) {}
    }

    /**
     * Stops the timer and runs the cancel callback with no notice or sound; used when a task is
     * replaced or when all tasks are cancelled.
     */
    void cancelSilent() {
        cancelTimerOnly();
        try { onCancel.accept(player); } catch (Throwable ignored) {}
    }

    private void cancelTimerOnly() {
        if (timer != null) {
            try { timer.cancel(); } catch (Throwable ignored) {}
            // Set to null so that a second cancel does nothing.
            timer = null;
        }
    }

    private void doTeleport() {
        // When the future completes, the outcome is passed on one unit later through
        // Scheduler.runEntityLater for this player. Only TRUE counts as success; anything else
        // goes to onCancel.
        manager.teleportInstant(player, warpName).thenAccept(ok -> {
            Scheduler.runEntityLater(player, () -> {
                if (Boolean.TRUE.equals(ok)) {
                    try { onFinish.accept(player); } catch (Throwable ignored) {}
                } else {
                    try { onCancel.accept(player); } catch (Throwable ignored) {}
                }
            }, 1L);
        });
    }

    Location startLocation() { return start; }
}
