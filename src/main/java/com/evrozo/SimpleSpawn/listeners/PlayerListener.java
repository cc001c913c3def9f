/*
 * Reacts to player quit, join, move, respawn and damage events to send players to configured spawn
 * points, play effects and control join and quit messages. Each handler reads its settings from
 * the plugin config or config manager on every event. Spawn points come from the location manager,
 * which is also told when a player quits or takes damage. Join and void teleports go through
 * safeTeleport, which uses a reflective teleportAsync on Folia and otherwise a plain teleport
 * scheduled with SchedulerUtil.runSync. Respawns set the event's respawn location instead, and
 * their effects run two ticks later.
 */
package com.evrozo.SimpleSpawn.listeners;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.config.Messages;
import com.evrozo.SimpleSpawn.utils.SchedulerUtil;
import com.evrozo.SimpleSpawn.utils.VisualEffectUtils;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {

    /**
     * Reached on every event for config values, the config and location managers, scheduling and
     * logging.
     */
    private final SimpleSpawn plugin;

    public PlayerListener(SimpleSpawn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // A quitting player's teleport task is cancelled through the location manager before the
        // quit message is decided.
        plugin.getLocationManager().cancelTeleportTask(player);

        if (plugin.getConfig().getBoolean("on_join_tp.leave-message_enabled")) {
            // A missing message key falls back to an empty string, so the placeholder replacement
            // always has a non-null string to work on.
            String message = plugin.getConfig().getString("on_join_tp.leave-message", "")
                    .replace("{playername}", player.getName());
            event.setQuitMessage(Messages.color(message));
        } else {
            // In Bukkit, a null quit message means no quit line is broadcast at all.
            event.setQuitMessage(null);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The update notice is sent on every join, before any teleport logic.
        plugin.getUpdateChecker().notifyIfOutdated(player);

        // The first-join branch only runs for players who have never played before, and it returns
        // early. So a new player never gets the regular join teleport, join effects or join
        // message.
        if (plugin.getConfigManager().isOnFirstJoinTeleportEnabled() && !player.hasPlayedBefore()) {
            // The spawn id defaults to 1. If no spawn exists for that id, there is no teleport and
            // no effects, but the broadcast below still runs.
            int id = plugin.getConfig().getInt("on_first_join_tp.first-join-spawn-id", 1);
            if (plugin.getLocationManager().hasSpawnLocation(id)) {
                safeTeleport(player, plugin.getLocationManager().getSpawnLocation(id));
                playFirstJoinEffects(player);
            }

            if (plugin.getConfig().getBoolean("on_first_join_tp.first_join-message_enabled")) {
                String message = plugin.getConfig().getString("on_first_join_tp.first-join-message", "")
                        .replace("{playername}", player.getName());
                // The welcome message goes to every online player, including the newcomer. Each
                // send is scheduled separately through runForPlayer for its recipient.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    SchedulerUtil.runForPlayer(plugin, online, () -> online.sendMessage(Messages.color(message)));
                }
            }

            // The vanilla join line is suppressed on a first join whether or not the custom
            // broadcast is enabled.
            event.setJoinMessage(null);
            return;
        }

        if (plugin.getConfigManager().isOnJoinTeleportEnabled()) {
            int id = plugin.getConfig().getInt("on_join_tp.spawn-on-join-id", 1);
            if (plugin.getLocationManager().hasSpawnLocation(id)) {
                safeTeleport(player, plugin.getLocationManager().getSpawnLocation(id));
                playJoinEffects(player);
            }
        }

        // The join message is decided on its own, so it is set or cleared whether or not the join
        // teleport happened.
        if (plugin.getConfig().getBoolean("on_join_tp.join-message_enabled")) {
            String message = plugin.getConfig().getString("on_join_tp.join-message", "")
                    .replace("{playername}", player.getName());
            event.setJoinMessage(Messages.color(message));
        } else {
            event.setJoinMessage(null);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // This early exit means only movement that changes the block Y is checked. Walking, head
        // turns and small vertical moves skip the config lookups. For example, moving from y 64.2
        // to 64.9 stays in block 64 and returns here.
        if (event.getFrom().getBlockY() == event.getTo().getBlockY()) {
            return;
        }
        Player player = event.getPlayer();
        if (!plugin.getConfig().getBoolean("teleport-out-of-void.enabled")) {
            return;
        }
        // Players with this permission are never pulled out of the void.
        if (player.hasPermission("simplespawn.bypass.voidtp")) {
            return;
        }

        // The threshold is compared with <= against the player's exact Y. With the default -64.0,
        // a Y of -64.0 triggers a teleport and -63.9 does not.
        double threshold = plugin.getConfig().getDouble("teleport-out-of-void.void-y-threshold", -64.0);
        int id = plugin.getConfig().getInt("teleport-out-of-void.spawn-id", 1);

        if (player.getLocation().getY() <= threshold && plugin.getLocationManager().hasSpawnLocation(id)) {
            safeTeleport(player, plugin.getLocationManager().getSpawnLocation(id));
            // The fall distance built up while falling is cleared so it is not carried to the
            // spawn point.
            player.setFallDistance(0f);
            Messages.sendMessage(player, "void-teleported");

            if (plugin.getConfig().getBoolean("teleport-out-of-void.particle.enabled")) {
                // Particle settings fall back to TOTEM, 50 and 1 when keys are missing. The final
                // argument is always true here.
                VisualEffectUtils.playParticle(
                        player,
                        plugin.getConfig().getString("teleport-out-of-void.particle.name", "TOTEM"),
                        plugin.getConfig().getInt("teleport-out-of-void.particle.amount", 50),
                        plugin.getConfig().getInt("teleport-out-of-void.particle.size", 1),
                        true
                );
            }

            if (plugin.getConfig().getBoolean("teleport-out-of-void.sound.enabled")) {
                // The sound's all-players flag defaults to true when the key is missing.
                VisualEffectUtils.playSound(
                        player,
                        plugin.getConfig().getString("teleport-out-of-void.sound.name", "ENTITY_EXPERIENCE_ORB_PICKUP"),
                        (float) plugin.getConfig().getDouble("teleport-out-of-void.sound.volume", 1.0),
                        (float) plugin.getConfig().getDouble("teleport-out-of-void.sound.pitch", 1.0),
                        plugin.getConfig().getBoolean("teleport-out-of-void.sound.all_players", true)
                );
            }
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getConfigManager().isOnDeathTeleportEnabled()) {
            return;
        }

        // The respawn spawn id defaults to 1. A missing spawn leaves the respawn untouched.
        int id = plugin.getConfig().getInt("on_respawn_tp.on_respawn_spawn_id", 1);
        if (!plugin.getLocationManager().hasSpawnLocation(id)) {
            return;
        }

        boolean ignoreBedOrAnchor = plugin.getConfigManager().isDeathIgnoreBedOrAnchor();
        // Bed and anchor respawns are kept unless the config says to ignore them.
        if (!ignoreBedOrAnchor && (event.isBedSpawn() || event.isAnchorSpawn())) {
            return;
        }

        Location spawnLocation = plugin.getLocationManager().getSpawnLocation(id);
        // Changing the event's respawn location makes the server place the player there, so no
        // separate teleport is needed.
        event.setRespawnLocation(spawnLocation);

        // Effects are delayed 2 ticks so they run after the respawn event has finished, not inside
        // it.
        SchedulerUtil.runLater(plugin, () -> playDeathEffects(player), 2L);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        // Damage to non-player entities is ignored. The pattern binds the cast Player for the call
        // below.
        if (!(entity instanceof Player player)) {
            return;
        }
        plugin.getLocationManager().updateLastDamage(player);
    }

    /**
     * Plays the first-join particle and sound, each only if enabled in the config manager. The
     * particle call always passes true, while the sound's all-players flag comes from config.
     * playJoinEffects and playDeathEffects follow the same pattern with their own settings.
     */
    private void playFirstJoinEffects(Player player) {
        if (plugin.getConfigManager().isFirstJoinParticleEnabled()) {
            VisualEffectUtils.playParticle(
                    player,
                    plugin.getConfigManager().getFirstJoinParticleName(),
                    plugin.getConfigManager().getFirstJoinParticleAmount(),
                    plugin.getConfigManager().getFirstJoinParticleSize(),
                    true
            );
        }
        if (plugin.getConfigManager().isFirstJoinSoundEnabled()) {
            VisualEffectUtils.playSound(
                    player,
                    plugin.getConfigManager().getFirstJoinSoundName(),
                    (float) plugin.getConfigManager().getFirstJoinSoundVolume(),
                    (float) plugin.getConfigManager().getFirstJoinSoundPitch(),
                    plugin.getConfigManager().isFirstJoinSoundAllPlayers()
            );
        }
    }

    private void playJoinEffects(Player player) {
        if (plugin.getConfigManager().isJoinParticleEnabled()) {
            VisualEffectUtils.playParticle(
                    player,
                    plugin.getConfigManager().getJoinParticleName(),
                    plugin.getConfigManager().getJoinParticleAmount(),
                    plugin.getConfigManager().getJoinParticleSize(),
                    true
            );
        }
        if (plugin.getConfigManager().isJoinSoundEnabled()) {
            VisualEffectUtils.playSound(
                    player,
                    plugin.getConfigManager().getJoinSoundName(),
                    (float) plugin.getConfigManager().getJoinSoundVolume(),
                    (float) plugin.getConfigManager().getJoinSoundPitch(),
                    plugin.getConfigManager().isJoinSoundAllPlayers()
            );
        }
    }

    private void playDeathEffects(Player player) {
        if (plugin.getConfigManager().isDeathParticleEnabled()) {
            VisualEffectUtils.playParticle(
                    player,
                    plugin.getConfigManager().getDeathParticleName(),
                    plugin.getConfigManager().getDeathParticleAmount(),
                    plugin.getConfigManager().getDeathParticleSize(),
                    true
            );
        }
        if (plugin.getConfigManager().isDeathSoundEnabled()) {
            VisualEffectUtils.playSound(
                    player,
                    plugin.getConfigManager().getDeathSoundName(),
                    (float) plugin.getConfigManager().getDeathSoundVolume(),
                    (float) plugin.getConfigManager().getDeathSoundPitch(),
                    plugin.getConfigManager().isDeathSoundAllPlayers()
            );
        }
    }

    /**
     * On Folia, teleportAsync is looked up by reflection on the player's runtime class and invoked
     * directly. If the lookup or the call fails, control falls through to the scheduled teleport
     * below.
     */
    private void safeTeleport(Player player, Location location) {
        if (plugin.isFolia()) {
            try {
                Method m = player.getClass().getMethod("teleportAsync", Location.class);
                m.invoke(player, location);
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        // The plain teleport runs through SchedulerUtil.runSync. If it throws, the reflective
        // teleportAsync is tried as a second attempt.
        SchedulerUtil.runSync(plugin, () -> {
            try {
                player.teleport(location);
            } catch (Throwable throwable) {
                try {
                    Method m = player.getClass().getMethod("teleportAsync", Location.class);
                    m.invoke(player, location);
                } catch (Exception ignored) {
                    // A warning is logged only when both attempts fail, and it carries the message
                    // of the first failure.
                    plugin.getLogger().warning("Teleport failed for player " + player.getName() + ": " + throwable.getMessage());
                }
            }
        });
    }
}
