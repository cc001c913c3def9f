/*
 * Wraps the plugin's main YAML configuration in typed getters, so callers ask for a setting by
 * method instead of by key path. The constructor writes the bundled default file if none exists
 * and keeps the loaded configuration. Every getter reads from that kept object and supplies its
 * own fallback when a key is absent. reload swaps in either a freshly read file or a configuration
 * passed by the caller, and getters return the new values from their next call on. The message
 * getters also translate color codes and can add a prefix.
 */
package com.evrozo.SimpleSpawn.config;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.utils.ColorUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final SimpleSpawn plugin;
    /**
     * Not final because reload replaces it; each getter reads whichever object is current, so a
     * reload takes effect without rebuilding this manager.
     */
    private FileConfiguration config;

    public ConfigManager(SimpleSpawn plugin) {
        this.plugin = plugin;
        // Writes the bundled config.yml only when no file exists yet, and leaves an existing file
        // untouched; getConfig then loads the result.
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    /**
     * A null argument rereads config.yml from disk through the plugin and keeps the result; any
     * other argument is adopted as it is.
     */
    public void reload(FileConfiguration newConfig) {
        if (newConfig == null) {
            plugin.reloadConfig();
            this.config = plugin.getConfig();
        } else {
            this.config = newConfig;
        }
    }

    public void reload() {
        reload(null);
    }

    // General settings
    public boolean isCooldownEnabled() {
        // Key sections mix underscores (command_cooldown, on_join_tp) and hyphens (teleport-delay,
        // movement-cancel). A key in the file must match exactly, or the fallback is returned with
        // no warning.
        return config.getBoolean("command_cooldown.enabled", true);
    }

    public int getCooldownSeconds() {
        return config.getInt("command_cooldown.seconds", 60);
    }

    public boolean isDelayEnabled() {
        return config.getBoolean("teleport-delay.enabled", true);
    }

    public int getDelaySeconds() {
        return config.getInt("teleport-delay.seconds", 5);
    }

    public boolean showCountdownMessages() {
        return config.getBoolean("teleport-delay.countdown-messages", true);
    }

    // Movement cancel settings
    public boolean isMovementCancelEnabled() {
        return config.getBoolean("movement-cancel.enabled", true);
    }

    public double getMovementSensitivity() {
        // The fallback of 0.3 applies only when the key is absent; nothing here bounds the value.
        return config.getDouble("movement-cancel.sensitivity", 0.3);
    }

    public boolean shouldCancelOnBlockChange() {
        return config.getBoolean("movement-cancel.cancel-on-block-change", true);
    }

    // On join teleport settings
    public boolean isOnJoinTeleportEnabled() {
        return config.getBoolean("on_join_tp.enabled", false);
    }

    // First join teleport settings
    public boolean isOnFirstJoinTeleportEnabled() {
        return config.getBoolean("on_first_join_tp.enabled", false);
    }

    // Death teleport settings
    public boolean isOnDeathTeleportEnabled() {
        // Respawn settings live under on_respawn_tp even though several methods say Death;
        // renaming that section in the file means changing every getter that reads it.
        return config.getBoolean("on_respawn_tp.enabled", false);
    }

    public boolean isDeathIgnoreBedOrAnchor() {
        return config.getBoolean("on_respawn_tp.ignore_bed_anchor", false);
    }

    // World blacklist
    public boolean isWorldBlacklistEnabled() {
        return config.getBoolean("world-blacklist.enabled", false);
    }

    public boolean isChatBlockedWorldEnabled() {
        // Reads the same key, with the same default, as the same-named getter in
        // TeleportVisualsConfig.
        return config.getBoolean("world-blacklist.chat-blocked-world", true);
    }

    public boolean isActionbarBlockedWorldEnabled() {
        // Unlike the TeleportVisualsConfig getter of the same name, this one does not also require
        // actionbar.enabled, so the two can disagree when action bars are switched off.
        return config.getBoolean("world-blacklist.actionbar-blocked-world", true);
    }

    public List<String> getWorldBlacklist() {
        // Bukkit returns an empty list rather than null when the key is missing, so callers can
        // iterate it directly.
        return config.getStringList("world-blacklist.blacklist-worlds");
    }

    // Message settings
    public String getMessage(String path) {
        // This lookup has no inline fallback, so an absent key gives null unless the configuration
        // carries a default for it.
        String message = config.getString("messages." + path);
        if (message == null) {
            // Returns a visible red error naming the path instead of null, so a missing message
            // shows up in chat rather than reaching callers as null.
            return ColorUtils.translateColorCodes("&cError: Message not found (" + path + ")");
        }

        // Check if prefix is enabled
        if (config.getBoolean("prefix_enabled", true) && !path.equals("prefix")) {
            String prefix = ColorUtils.translateColorCodes(
                config.getString("messages.prefix", "&8[&bSimpleSpawn&8] ")
            );
            // For example, with prefix_enabled true, messages.prefix "&8[&bSimpleSpawn&8] " and
            // messages.reload "&aReloaded", the result is the translated prefix followed by
            // "&aReloaded", which the final translation then colors.
            message = prefix + message;
        }

        return ColorUtils.translateColorCodes(message);
    }

    /**
     * Uses the same lookup and missing-key error as getMessage but never prepends the prefix,
     * whatever prefix_enabled says.
     */
    public String getMessageWithoutPrefix(String path) {
        String message = config.getString("messages." + path);
        if (message == null) {
            return ColorUtils.translateColorCodes("&cError: Message not found (" + path + ")");
        }

        return ColorUtils.translateColorCodes(message);
    }

    // Particle settings (first join)
    public boolean isFirstJoinParticleEnabled() {
        return config.getBoolean("on_first_join_tp.particle.enabled", false);
    }

    public String getFirstJoinParticleName() {
        // Returned as written. Nothing here checks that the name is a valid particle, so a typo
        // reaches the caller unchanged.
        return config.getString("on_first_join_tp.particle.name", "VILLAGER_HAPPY");
    }

    public int getFirstJoinParticleAmount() {
        return config.getInt("on_first_join_tp.particle.amount", 50);
    }

    public int getFirstJoinParticleSize() {
        // Read as an integer here, whereas TeleportVisualsConfig reads particle size as a decimal
        // cast to float.
        return config.getInt("on_first_join_tp.particle.size", 1);
    }

    // Sound settings (first join)
    public boolean isFirstJoinSoundEnabled() {
        return config.getBoolean("on_first_join_tp.sound.enabled", false);
    }

    public String getFirstJoinSoundName() {
        return config.getString("on_first_join_tp.sound.name", "ENTITY_PLAYER_LEVELUP");
    }

    public double getFirstJoinSoundVolume() {
        return config.getDouble("on_first_join_tp.sound.volume", 1.0);
    }

    public double getFirstJoinSoundPitch() {
        return config.getDouble("on_first_join_tp.sound.pitch", 1.0);
    }

    public boolean isFirstJoinSoundAllPlayers() {
        return config.getBoolean("on_first_join_tp.sound.all_players", true);
    }

    // Regular join settings
    public boolean isJoinParticleEnabled() {
        return config.getBoolean("on_join_tp.particle.enabled", false);
    }

    public String getJoinParticleName() {
        return config.getString("on_join_tp.particle.name", "TOTEM");
    }

    public int getJoinParticleAmount() {
        return config.getInt("on_join_tp.particle.amount", 50);
    }

    public int getJoinParticleSize() {
        return config.getInt("on_join_tp.particle.size", 1);
    }

    public boolean isJoinSoundEnabled() {
        return config.getBoolean("on_join_tp.sound.enabled", false);
    }

    public String getJoinSoundName() {
        return config.getString("on_join_tp.sound.name", "ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    public double getJoinSoundVolume() {
        return config.getDouble("on_join_tp.sound.volume", 1.0);
    }

    public double getJoinSoundPitch() {
        return config.getDouble("on_join_tp.sound.pitch", 1.0);
    }

    public boolean isJoinSoundAllPlayers() {
        return config.getBoolean("on_join_tp.sound.all_players", true);
    }

    // Death teleport settings
    public boolean isDeathParticleEnabled() {
        return config.getBoolean("on_respawn_tp.particle.enabled", false);
    }

    public String getDeathParticleName() {
        return config.getString("on_respawn_tp.particle.name", "VILLAGER_HAPPY");
    }

    public int getDeathParticleAmount() {
        return config.getInt("on_respawn_tp.particle.amount", 50);
    }

    public int getDeathParticleSize() {
        return config.getInt("on_respawn_tp.particle.size", 1);
    }

    public boolean isDeathSoundEnabled() {
        return config.getBoolean("on_respawn_tp.sound.enabled", false);
    }

    public String getDeathSoundName() {
        return config.getString("on_respawn_tp.sound.name", "ENTITY_PLAYER_LEVELUP");
    }

    public double getDeathSoundVolume() {
        return config.getDouble("on_respawn_tp.sound.volume", 1.0);
    }

    public double getDeathSoundPitch() {
        return config.getDouble("on_respawn_tp.sound.pitch", 1.0);
    }

    public boolean isDeathSoundAllPlayers() {
        // Defaults to true, as do the join and first-join all_players flags, so a sound set up
        // without this key plays for everyone.
        return config.getBoolean("on_respawn_tp.sound.all_players", true);
    }
}
