/*
 * Gives typed access to the settings for how teleports look and sound: action bar text, particles,
 * sounds, and the chat or action bar notices for delays, arrivals, cancellations and blocked
 * worlds. It starts from a configuration the caller supplies or falls back to the plugin's loaded
 * one, and reload replaces it in the same two ways. Each action bar on/off getter is combined with
 * the master actionbar.enabled flag, so turning that flag off turns all of them off whatever their
 * own keys say.
 */
package com.evrozo.SimpleSpawn.config;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import org.bukkit.configuration.file.FileConfiguration;

public class TeleportVisualsConfig {
    private FileConfiguration config;
    private final SimpleSpawn plugin;

    public TeleportVisualsConfig(SimpleSpawn plugin, FileConfiguration initial) {
        this.plugin = plugin;
        // Unlike ConfigManager, this never writes the default file; a null initial just uses
        // whatever the plugin has loaded at construction.
        this.config = initial != null ? initial : plugin.getConfig();
    }

    /**
     * A null argument rereads config.yml through the plugin, which replaces the plugin's
     * configuration object. A holder of the previous object, such as a ConfigManager, keeps
     * reading the old values until its own reload runs.
     */
    public void reload(FileConfiguration newConfig) {
        if (newConfig == null) {
            plugin.reloadConfig();
            this.config = plugin.getConfig();
        } else {
            this.config = newConfig;
        }
    }

    // Action bar configuration
    public boolean isActionbarEnabled() {
        return config.getBoolean("actionbar.enabled", true);
    }

    public String getActionbarMessage(String key) {
        // A missing key yields an empty string, not the error text that ConfigManager.getMessage
        // gives, and no color translation is applied here.
        return config.getString("actionbar_messages." + key, "");
    }

    // Teleport delay configuration (particles + sound)
    public boolean isTeleportDelayParticleEnabled() {
        return config.getBoolean("teleport-delay.particle_enabled", false);
    }

    public String getTeleportDelayParticleName() {
        return config.getString("teleport-delay.particle_name", "FLAME");
    }

    public int getTeleportDelayParticleCount() {
        // The fallback is one particle, not zero, so an absent key still shows a particle when
        // particles are enabled.
        return config.getInt("teleport-delay.number_of_particles", 1);
    }

    public float getTeleportDelayParticleSize() {
        // Read as a double and narrowed to float; for example, 0.5 in the file becomes 0.5f.
        return (float) config.getDouble("teleport-delay.particle_size", 1.0);
    }

    public boolean isTeleportDelaySoundEnabled() {
        return config.getBoolean("teleport-delay.sound_enabled", false);
    }

    public String getTeleportDelaySoundName() {
        return config.getString("teleport-delay.sound_name", "ENTITY_ENDERMAN_TELEPORT");
    }

    public float getTeleportDelaySoundVolume() {
        return (float) config.getDouble("teleport-delay.sound_volume", 1.0);
    }

    public float getTeleportDelaySoundPitch() {
        return (float) config.getDouble("teleport-delay.sound_pitch", 1.0);
    }

    public boolean isTeleportDelaySoundForAll() {
        return config.getBoolean("teleport-delay.sound_all_players", true);
    }

    // Teleport delay message configuration
    public boolean isChatCountdownMessageEnabled() {
        // This key is separate from ConfigManager's teleport-delay.countdown-messages; the two are
        // read independently.
        return config.getBoolean("teleport-delay.chat-countdown-messages", true);
    }

    public boolean isActionbarCountdownMessageEnabled() {
        // The && short-circuits, so when actionbar.enabled is false the specific key is never
        // read. With actionbar.enabled false and actionbar-countdown-messages true, the result is
        // false.
        return isActionbarEnabled() && config.getBoolean("teleport-delay.actionbar-countdown-messages", true);
    }

    public boolean isChatTeleportDelayMessageEnabled() {
        return config.getBoolean("teleport-delay.chat-teleport-delay", true);
    }

    public boolean isActionbarTeleportDelayMessageEnabled() {
        return isActionbarEnabled() && config.getBoolean("teleport-delay.actionbar-teleport-delay", true);
    }

    // On teleport configuration
    public boolean isOnTeleportParticleEnabled() {
        return config.getBoolean("on_teleport.particle_enabled", false);
    }

    public String getOnTeleportParticleName() {
        return config.getString("on_teleport.particle_name", "END_ROD");
    }

    public int getOnTeleportParticleCount() {
        return config.getInt("on_teleport.number_of_particles", 1);
    }

    public float getOnTeleportParticleSize() {
        return (float) config.getDouble("on_teleport.particle_size", 1.0);
    }

    public boolean isOnTeleportSoundEnabled() {
        return config.getBoolean("on_teleport.sound_enabled", false);
    }

    public String getOnTeleportSoundName() {
        return config.getString("on_teleport.sound_name", "ENTITY_ENDERMAN_TELEPORT");
    }

    public float getOnTeleportSoundVolume() {
        return (float) config.getDouble("on_teleport.sound_volume", 1.0);
    }

    public float getOnTeleportSoundPitch() {
        return (float) config.getDouble("on_teleport.sound_pitch", 1.0);
    }

    public boolean isOnTeleportSoundForAll() {
        return config.getBoolean("on_teleport.sound_all_players", true);
    }

    // Movement cancel message configuration
    public boolean isActionbarTeleportCancelledEnabled() {
        return isActionbarEnabled() && config.getBoolean("movement-cancel.actionbar-movement-message", true);
    }

    public boolean isChatTeleportCancelledEnabled() {
        return config.getBoolean("movement-cancel.chat-movement-message", true);
    }

    // On teleport message configuration
    public boolean isOnTeleportChatMessageEnabled() {
        // The key mixes a hyphen with underscores (chat-teleported_message) and must be written
        // exactly that way in the file.
        return config.getBoolean("on_teleport.chat-teleported_message", true);
    }

    public boolean isOnTeleportActionbarMessageEnabled() {
        return isActionbarEnabled() && config.getBoolean("on_teleport.actionbar-teleported_message", true);
    }

    // Damage cancel configuration
    public boolean isCancelOnDamageEnabled() {
        // Off unless the file turns it on; the two message switches below only matter once this is
        // true.
        return config.getBoolean("damage-cancel.cancel-on-damage", false);
    }

    public boolean isChatDamageCancelledEnabled() {
        return config.getBoolean("damage-cancel.chat-damage-cancelled", true);
    }

    public boolean isActionbarDamageCancelledEnabled() {
        return isActionbarEnabled() && config.getBoolean("damage-cancel.actionbar-damage-cancelled", true);
    }

    // Teleport cancel sound configuration
    public boolean isTeleportCancelSoundEnabled() {
        return config.getBoolean("teleport-cancel.sound_enabled", false);
    }

    public boolean isTeleportCancelSoundForAll() {
        return config.getBoolean("teleport-cancel.sound_all_players", true);
    }

    public String getTeleportCancelSoundName() {
        // The name is returned as written. The fallback applies only when the key is missing, not
        // when it names an unknown sound.
        return config.getString("teleport-cancel.sound_name", "BLOCK_ANVIL_BREAK");
    }

    public float getTeleportCancelSoundVolume() {
        return (float) config.getDouble("teleport-cancel.sound_volume", 1.0);
    }

    public float getTeleportCancelSoundPitch() {
        return (float) config.getDouble("teleport-cancel.sound_pitch", 1.0);
    }

    // Custom teleport messages configuration
    public boolean isOnTeleportChatCustomMessageEnabled() {
        // Custom texts are off by default. When on, the texts come from the two getters below,
        // which return an empty string if unset.
        return config.getBoolean("on_teleport.chat-send-custom-message", false);
    }

    public boolean isOnTeleportActionbarCustomMessageEnabled() {
        return isActionbarEnabled() && config.getBoolean("on_teleport.actionbar-send-custom-message", false);
    }

    public String getOnTeleportChatCustomMessage() {
        return config.getString("on_teleport.chat-custom-message", "");
    }

    public String getOnTeleportActionbarCustomMessage() {
        return config.getString("on_teleport.actionbar-custom-message", "");
    }

    // World blacklist message configuration
    public boolean isChatBlockedWorldEnabled() {
        return config.getBoolean("world-blacklist.chat-blocked-world", true);
    }

    public boolean isActionbarBlockedWorldEnabled() {
        // Gated by actionbar.enabled, so it can return false where ConfigManager's same-named
        // getter returns true for the same file.
        return isActionbarEnabled() && config.getBoolean("world-blacklist.actionbar-blocked-world", true);
    }
}
