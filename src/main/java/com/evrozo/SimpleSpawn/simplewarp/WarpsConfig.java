/*
 * Loads and serves the settings of the warp feature and its stored warp points, backed by two YAML
 * files in the plugin data folder. The settings file is copied from the jar on first run, and the
 * warp file is created with an empty "warps" section when absent. Typed getters read settings live
 * from the loaded configuration with hard-coded fallbacks, so a missing key never stops a lookup.
 * Warp reads build a fresh map each call, while writes and removals change memory and save at
 * once. load must run before any getter or warp call, since both configuration fields stay null
 * until then.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Encapsulates warpconfig.yml + warps.yml access (single config/warps file: no per-warp configs). */
class WarpsConfig {

    /**
     * Used only for the data folder, bundled resources and the logger.
     */
    private final SimpleSpawn plugin;
    private final File fileCfg;
    /**
     * Null until load succeeds; if load throws before assignment, it keeps its previous value, or
     * null on the first call.
     */
    private FileConfiguration cfg;

    private final File fileWarps;
    /**
     * Holds every warp under the single "warps" section; the rest of the class assumes that
     * section exists after load.
     */
    private FileConfiguration warpsCfg;

    /**
     * Only resolves the two file paths; nothing is read or created until load.
     */
    WarpsConfig(SimpleSpawn plugin) {
        this.plugin = plugin;
        this.fileCfg = new File(plugin.getDataFolder(), "warpconfig.yml");
        this.fileWarps = new File(plugin.getDataFolder(), "warps.yml");
    }

    void load() {
        try {
            // The false flag means an existing user file is never replaced by the bundled copy.
            if (!fileCfg.exists()) plugin.saveResource("warpconfig.yml", false);
            cfg = YamlConfiguration.loadConfiguration(fileCfg);
        } catch (Exception e) {
            plugin.getLogger().severe("[SimpleWarp] Could not load warpconfig.yml: " + e.getMessage());
        }
        // Handled separately from the settings file, so a failure there does not stop the warp
        // file from loading.
        try {
            if (!fileWarps.exists()) {
                warpsCfg = new YamlConfiguration();
                warpsCfg.createSection("warps");
                warpsCfg.save(fileWarps);
            } else {
                warpsCfg = YamlConfiguration.loadConfiguration(fileWarps);
                // A file whose "warps" key is missing or holds a plain value gets an empty
                // section, which is saved so later runs find it in place.
                if (!warpsCfg.isConfigurationSection("warps")) {
                    warpsCfg.createSection("warps");
                    warpsCfg.save(fileWarps);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[SimpleWarp] Could not load warps.yml: " + e.getMessage());
        }
    }

    /**
     * Re-reads both files and replaces the in-memory objects; because writeWarp and removeWarp
     * save immediately, no pending warp edits are lost.
     */
    void reload() {
        load();
    }

    /**
     * Save errors are logged. The in-memory config keeps the change even if the disk write
     * failed.
     */
    private void saveCfg() {
        try {
            cfg.save(fileCfg);
        } catch (Exception e) {
            plugin.getLogger().severe("[SimpleWarp] Could not save warpconfig.yml: " + e.getMessage());
        }
    }

    /**
     * As with saveCfg, a failed write is logged and leaves memory and disk out of sync.
     */
    private void saveWarps() {
        try {
            warpsCfg.save(fileWarps);
        } catch (Exception e) {
            plugin.getLogger().severe("[SimpleWarp] Could not save warps.yml: " + e.getMessage());
        }
    }

    // ===== Top-level =====
    boolean isEnabled()            { return cfg.getBoolean("Simplewarp-enabled", true); }
    boolean isPrefixEnabled()      { return cfg.getBoolean("prefix_enabled", true); }
    String  prefix()               { return cfg.getString("messages.prefix", ""); }

    // Chat messages: the global prefix is prepended when enabled.
    String msg(String key) {
        // A missing key still yields visible text, for example key "x" with prefix "&7[W] " gives
        // "&7[W] &cMissing message: x" before colouring.
        String s = cfg.getString("messages." + key, "&cMissing message: " + key);
        if (isPrefixEnabled()) s = prefix() + s;
        return WarpMsg.color(s);
    }

    // ===== Actionbar (optional) =====
    boolean actionbarEnabled()     { return cfg.getConfigurationSection("actionbar") != null && cfg.getBoolean("actionbar.enabled", true); }
    /**
     * Returns null either when the action bar is off or when the message key is absent, so callers
     * must treat null as "send nothing".
     */
    String  ab(String key) {
        if (!actionbarEnabled()) return null;
        String s = cfg.getString("actionbar_messages." + key, null);
        if (s == null) return null;
        return WarpMsg.color(s); // no prefix on actionbar
    }

    List<String> help() { return cfg.getStringList("help-messages"); }

    // ===== World blacklist =====
    boolean wbEnabled()   { return cfg.getBoolean("world-blacklist.enabled", false); }
    boolean wbChat()      { return cfg.getBoolean("world-blacklist.chat-blocked-world", true); }
    boolean wbAB()        { return cfg.getBoolean("world-blacklist.actionbar-blocked-world", true); }
    /**
     * A new set is built on each call, so callers may change it without touching the
     * configuration; membership tests are exact string matches.
     */
    Set<String> wbWorlds(){ return new HashSet<>(cfg.getStringList("world-blacklist.blacklist-worlds")); }

    // ===== Cooldown =====
    boolean cdEnabled() { return cfg.getBoolean("command_cooldown.enabled", true); }
    /**
     * The default of 15 applies only when the key is absent, not when it holds zero or a negative
     * number.
     */
    int cdSeconds()     { return cfg.getInt("command_cooldown.seconds", 15); }

    // ===== Teleport delay / countdown =====
    boolean tdEnabled()                { return cfg.getBoolean("teleport-delay.enabled", true); }
    /**
     * Each teleport-delay getter falls back independently, so a partly filled section still yields
     * a full set of values.
     */
    int     tdSeconds()                { return cfg.getInt("teleport-delay.seconds", 5); }
    boolean tdChatDelay()              { return cfg.getBoolean("teleport-delay.chat-teleport-delay", true); }
    boolean tdABDelay()                { return cfg.getBoolean("teleport-delay.actionbar-teleport-delay", true); }
    boolean tdChatCountdown()          { return cfg.getBoolean("teleport-delay.chat-countdown-messages", true); }
    boolean tdABCountdown()            { return cfg.getBoolean("teleport-delay.actionbar-countdown-messages", true); }
    boolean tdParticle()               { return cfg.getBoolean("teleport-delay.particle_enabled", true); }
    String  tdParticleName()           { return cfg.getString("teleport-delay.particle_name", "FLAME"); }
    int     tdParticleCount()          { return cfg.getInt("teleport-delay.number_of_particles", 50); }
    double  tdParticleSize()           { return cfg.getDouble("teleport-delay.particle_size", 1.0); }
    boolean tdSound()                  { return cfg.getBoolean("teleport-delay.sound_enabled", true); }
    String  tdSoundName()              { return cfg.getString("teleport-delay.sound_name", "ENTITY_ENDERMAN_TELEPORT"); }
    /**
     * The YAML value is read as a double and narrowed to float, the type the volume and pitch
     * values are returned in.
     */
    float   tdSoundVol()               { return (float) cfg.getDouble("teleport-delay.sound_volume", 1.0); }
    float   tdSoundPitch()             { return (float) cfg.getDouble("teleport-delay.sound_pitch", 1.0); }
    boolean tdAllPlayers()             { return cfg.getBoolean("teleport-delay.sound_all_players", true); }

    // ===== Teleport cancel (sound) =====
    boolean csEnabled()     { return cfg.getBoolean("teleport-cancel.sound_enabled", true); }
    String  csName()        { return cfg.getString("teleport-cancel.sound_name", "BLOCK_ANVIL_DESTROY"); }
    float   csVol()         { return (float) cfg.getDouble("teleport-cancel.sound_volume", 1.0); }
    /**
     * The cancel sound defaults to pitch 2.0, unlike the delay and arrival sounds, which default
     * to 1.0.
     */
    float   csPitch()       { return (float) cfg.getDouble("teleport-cancel.sound_pitch", 2.0); }
    boolean csAllPlayers()  { return cfg.getBoolean("teleport-cancel.sound_all_players", true); }

    // ===== Movement cancel =====
    boolean mvEnabled()      { return cfg.getBoolean("movement-cancel.enabled", true); }
    double  mvSensitivity()  { return cfg.getDouble("movement-cancel.sensitivity", 0.3); }
    boolean mvBlockChange()  { return cfg.getBoolean("movement-cancel.cancel-on-block-change", true); }
    boolean mvChat()         { return cfg.getBoolean("movement-cancel.chat-movement-message", true); }
    boolean mvAB()           { return cfg.getBoolean("movement-cancel.actionbar-movement-message", true); }

    // ===== Damage cancel =====
    boolean dmgEnabled()   { return cfg.getBoolean("damage-cancel.cancel-on-damage", true); }
    boolean dmgChat()      { return cfg.getBoolean("damage-cancel.chat-damage-cancelled", true); }
    boolean dmgAB()        { return cfg.getBoolean("damage-cancel.actionbar-damage-cancelled", true); }

    // ===== On teleport =====
    boolean otChatMsg()      { return cfg.getBoolean("on_teleport.chat-teleported_message", true); }
    boolean otABMsg()        { return cfg.getBoolean("on_teleport.actionbar-teleported_message", true); }
    /**
     * Custom messages are opt-in; both flags default to false, while the standard teleported
     * messages default to true.
     */
    boolean otChatCustom()   { return cfg.getBoolean("on_teleport.chat-send-custom-message", false); }
    boolean otABCustom()     { return cfg.getBoolean("on_teleport.actionbar-send-custom-message", false); }
    String  otChatCustomText(){ return cfg.getString("on_teleport.chat-custom-message", ""); }
    String  otABCustomText() { return cfg.getString("on_teleport.actionbar-custom-message", ""); }
    boolean otParticle()     { return cfg.getBoolean("on_teleport.particle_enabled", true); }
    String  otParticleName() { return cfg.getString("on_teleport.particle_name", "END_ROD"); }
    int     otParticleCount(){ return cfg.getInt("on_teleport.number_of_particles", 50); }
    double  otParticleSize() { return cfg.getDouble("on_teleport.particle_size", 1.0); }
    boolean otSound()        { return cfg.getBoolean("on_teleport.sound_enabled", true); }
    String  otSoundName()    { return cfg.getString("on_teleport.sound_name", "ENTITY_PLAYER_LEVELUP"); }
    float   otSoundVol()     { return (float) cfg.getDouble("on_teleport.sound_volume", 1.0); }
    float   otSoundPitch()   { return (float) cfg.getDouble("on_teleport.sound_pitch", 1.0); }
    boolean otAllPlayers()   { return cfg.getBoolean("on_teleport.sound_all_players", true); }

    // ===== warps.yml =====
    Map<String, WarpData> getAllWarps() {
        // A new map is returned each time, so edits to it do not reach the file; use writeWarp or
        // removeWarp for that.
        Map<String, WarpData> out = new HashMap<>();
        ConfigurationSection sec = warpsCfg.getConfigurationSection("warps");
        if (sec == null) return out;
        for (String name : sec.getKeys(false)) {
            ConfigurationSection e = sec.getConfigurationSection(name);
            WarpData w = WarpData.fromConfig(e, name);
            // Entries that WarpData.fromConfig rejects are dropped silently rather than failing
            // the whole list.
            if (w == null) continue;
            // Keyed by the name WarpData reports, not by the raw section key.
            out.put(w.getName(), w);
        }
        return out;
    }

    /**
     * Overwrites the named entry's core fields in place and saves at once, so the file always
     * reflects the last call.
     */
    void writeWarp(WarpData w) {
        String base = "warps." + w.getName();
        warpsCfg.set(base + ".world", w.getWorld());
        warpsCfg.set(base + ".x", w.getX());
        warpsCfg.set(base + ".y", w.getY());
        warpsCfg.set(base + ".z", w.getZ());
        warpsCfg.set(base + ".yaw", w.getYaw());
        warpsCfg.set(base + ".pitch", w.getPitch());
        warpsCfg.set(base + ".locked", w.isLocked());

        // Optional fields: only write when set (never write null)
        if (w.getSound() != null)           warpsCfg.set(base + ".sound", w.getSound());
        if (w.getParticle() != null)        warpsCfg.set(base + ".particle", w.getParticle());
        if (w.getChatMessage() != null)     warpsCfg.set(base + ".message.chat", w.getChatMessage());
        if (w.getActionbarMessage() != null) warpsCfg.set(base + ".message.actionbar", w.getActionbarMessage());

        saveWarps();
    }

    void removeWarp(String name) {
        // Setting the path to null deletes the whole entry, nested message keys included; an
        // unknown name changes nothing but still triggers a save.
        warpsCfg.set("warps." + name, null);
        saveWarps();
    }

    // Merge any missing keys from defaults without overwriting existing values.
    void mergeDefaultsFromJar() {
        // try-with-resources closes the jar stream even when parsing or saving throws.
        try (InputStream in = plugin.getResource("warpconfig.yml")) {
            // getResource yields null when the jar has no such resource, in which case the
            // settings stay untouched.
            if (in == null) return;
            YamlConfiguration def = YamlConfiguration.loadConfiguration(new InputStreamReader(in));
            merge(def, cfg, "");
            // The jar's version wins, falling back to the file's own, then to "1.0.0"; with jar
            // "1.2.0" and file "1.0.0", the file is saved as "1.2.0".
            String defVer = def.getString("ConfigVersion", cfg.getString("ConfigVersion", "1.0.0"));
            cfg.set("ConfigVersion", defVer);
            saveCfg();
        } catch (Exception e) {
            plugin.getLogger().warning("[SimpleWarp] merge defaults failed: " + e.getMessage());
        }
    }

    /**
     * Walks the default tree depth-first; an empty path stands for the root, and each level
     * appends its key with a dot.
     */
    private void merge(FileConfiguration src, FileConfiguration dst, String path) {
        // The section lookup cannot be null here, since recursion only enters a path already
        // confirmed as a section in src.
        Set<String> keys = path.isEmpty() ? src.getKeys(false) : src.getConfigurationSection(path).getKeys(false);
        for (String k : keys) {
            String full = path.isEmpty() ? k : path + "." + k;
            if (src.isConfigurationSection(full)) {
                // Missing sections are created first so the recursion has somewhere to place
                // nested defaults, e.g. defaults "a.b: 1" into an empty file produce section "a"
                // and then "a.b: 1".
                if (!dst.isConfigurationSection(full)) dst.createSection(full);
                merge(src, dst, full);
            } else {
                // Existing values, including ones the user changed, are left as they are; only
                // absent leaves are copied.
                if (!dst.contains(full)) dst.set(full, src.get(full));
            }
        }
    }

    /**
     * Exposes the live configuration object, so changes through it are seen by every getter but
     * reach disk only on a later save.
     */
    FileConfiguration raw() { return cfg; }
}
