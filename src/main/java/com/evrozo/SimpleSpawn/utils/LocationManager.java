/*
 * Manages numbered spawn points that are kept in locations.yml and mirrored in two in-memory maps,
 * and runs delayed teleports to them. teleportWithDelay checks existence, lock state, the world
 * blacklist and delay bypass, then schedules a once-per-second countdown on either the Folia
 * player scheduler or the Bukkit scheduler. Each tick can cancel the countdown for movement or
 * recent damage, or finish it through teleportToSpawn. Per-player state lives in UUID-keyed
 * concurrent maps and is cleared by cancelTeleportTask. reload cancels every countdown before it
 * rebuilds the spawn caches from the file.
 */
package com.evrozo.SimpleSpawn.utils;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.config.Messages;
import com.evrozo.SimpleSpawn.config.TeleportVisualsConfig;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Raw spawn data in spawnDatas always mirrors the file's numeric keys, while spawnLocations holds
 * only spawns whose world was loaded when the Location was built.
 */
public class LocationManager {
    private final SimpleSpawn plugin;
    /**
     * Not final, because reload either replaces it or reloads it in place.
     */
    private TeleportVisualsConfig visualsConfig;
    private final File locationFile;
    private FileConfiguration locationConfig;
    /**
     * Stores the wall-clock millis of each player's last successful teleport, which isOnCooldown
     * and getRemainingCooldown compare against.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Bukkit repeating-task ids, one per player with a running countdown; cancelTeleportTask
     * removes an entry and cancels its task.
     */
    private final Map<UUID, Integer> bukkitTeleportTasks = new ConcurrentHashMap<>();
    private final Map<UUID, ScheduledTask> foliaTeleportTasks = new ConcurrentHashMap<>();
    /**
     * Seconds still to announce in a Folia countdown. It is kept here rather than in a local
     * holder, so a cancel can remove it alongside the task.
     */
    private final Map<UUID, Integer> foliaCounters = new ConcurrentHashMap<>();
    /**
     * Block the player stood in when the countdown began, which shouldCancelTeleport compares when
     * block-change cancelling is on.
     */
    private final Map<UUID, Block> playerStartBlocks = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> playerStartDamageTicks = new ConcurrentHashMap<>();
    /**
     * Written by updateLastDamage and read by wasRecentlyDamaged. A player with no entry counts as
     * damaged at time 0, so they never read as recently damaged.
     */
    private final Map<UUID, Long> lastDamageTime = new ConcurrentHashMap<>();
    private final Map<Integer, Location> spawnLocations = new ConcurrentHashMap<>();
    private final Map<Integer, SpawnData> spawnDatas = new ConcurrentHashMap<>();

    /**
     * Creates the data folder and an empty locations.yml when missing, so loadConfiguration then
     * yields an empty configuration and no spawns are loaded.
     */
    public LocationManager(SimpleSpawn plugin) {
        this.plugin = plugin;
        this.visualsConfig = new TeleportVisualsConfig(plugin, plugin.getConfig());
        // Setup locations file
        this.locationFile = new File(plugin.getDataFolder(), "locations.yml");
        if (!locationFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                locationFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create locations.yml: " + e.getMessage());
            }
        }
        this.locationConfig = YamlConfiguration.loadConfiguration(locationFile);
        loadSpawnLocations();
    }

    /**
     * Cancels countdowns first, so that no running task fires teleportToSpawn against caches that
     * are being cleared and refilled.
     */
    public void reload(FileConfiguration freshConfig) {
        // cancel running teleport tasks
        cancelAllTeleportTasks();

        // reload locations file and in-memory cache
        this.locationConfig = YamlConfiguration.loadConfiguration(locationFile);
        // Both caches are cleared before loadSpawnLocations, so spawns removed from the file by
        // hand do not survive the reload.
        spawnLocations.clear();
        spawnDatas.clear();
        loadSpawnLocations();

        // reload visuals config from the provided freshConfig instance
        if (this.visualsConfig == null) {
            this.visualsConfig = new TeleportVisualsConfig(plugin, freshConfig);
        } else {
            this.visualsConfig.reload(freshConfig);
        }
    }

    /**
     * Iterates over snapshots of the maps, and a failure to cancel one task does not stop the rest
     * from being cancelled.
     */
    private void cancelAllTeleportTasks() {
        // cancel bukkit tasks
        for (Integer id : new ArrayList<>(bukkitTeleportTasks.values())) {
            try {
                Bukkit.getScheduler().cancelTask(id);
            } catch (Exception ignored) {}
        }
        bukkitTeleportTasks.clear();

        // cancel folia tasks
        for (UUID u : new ArrayList<>(foliaTeleportTasks.keySet())) {
            try {
                ScheduledTask st = foliaTeleportTasks.get(u);
                if (st != null) st.cancel();
            } catch (Exception ignored) {}
        }
        foliaTeleportTasks.clear();
        foliaCounters.clear();
    }

    /**
     * Checks run in this order: spawn exists, lock with bypass permission, current world on the
     * blacklist, then delay disabled or bypassed, which teleports at once. Only when the delay
     * applies is a countdown scheduled. Any earlier countdown for the same player is cancelled, so
     * each player runs at most one.
     */
    public void teleportWithDelay(Player player, int id) {
        if (!hasSpawnLocation(id)) {
            Messages.sendMessage(player, "no-exist-spawn");
            return;
        }
        // check if spawn is locked and player doesn't have bypass permission
        if (locationConfig.getBoolean("spawns." + id + ".locked", false) &&
                !player.hasPermission("simplespawn.bypass.lockedspawn")) {
            Messages.sendMessage(player, "lockedspawn-teleport");
            return;
        }

        // check blocked world
        if (plugin.getConfigManager().isWorldBlacklistEnabled() &&
                !player.hasPermission("simplespawn.bypass.worldblacklist")) {
            // World names are matched case-insensitively against each blacklist entry, and the
            // first match ends the request with the configured blocked-world feedback.
            String currentWorld = player.getWorld().getName();
            for (String blocked : plugin.getConfigManager().getWorldBlacklist()) {
                if (currentWorld.equalsIgnoreCase(blocked)) {
                    if (plugin.getConfigManager().isChatBlockedWorldEnabled()) {
                        Messages.sendMessage(player, "teleport-blocked-world");
                    }
                    if (plugin.getConfigManager().isActionbarBlockedWorldEnabled()) {
                        String msg = visualsConfig.getActionbarMessage("blocked-world");
                        ActionbarUtil.sendActionbar(player, msg);
                    }
                    if (visualsConfig.isTeleportCancelSoundEnabled()) {
                        VisualEffectUtils.playSound(player, visualsConfig.getTeleportCancelSoundName(),
                                visualsConfig.getTeleportCancelSoundVolume(),
                                visualsConfig.getTeleportCancelSoundPitch(),
                                visualsConfig.isTeleportCancelSoundForAll());
                    }
                    return;
                }
            }
        }

        // if no delay or has bypass, teleport immediately
        if (!plugin.getConfigManager().isDelayEnabled() ||
                player.hasPermission("simplespawn.bypass.delay")) {
            teleportToSpawn(player, id);
            return;
        }

        int delay = plugin.getConfigManager().getDelaySeconds();

        // store the starting position and block
        cancelTeleportTask(player);
        // Cloned, so the comparison baseline cannot change while the player moves.
        Location startLocation = player.getLocation().clone();
        playerStartBlocks.put(player.getUniqueId(), startLocation.getBlock());
        playerStartDamageTicks.put(player.getUniqueId(), player.getNoDamageTicks());

        // send scheduled countdown messages based on flags
        if (visualsConfig.isChatTeleportDelayMessageEnabled()) {
            Messages.sendMessage(player, "teleport-delay", "{time}", String.valueOf(delay));
        }
        if (visualsConfig.isActionbarTeleportDelayMessageEnabled()) {
            String msg = visualsConfig.getActionbarMessage("teleport-delay")
                .replace("{time}", String.valueOf(delay));
            ActionbarUtil.sendActionbar(player, msg);
        }

        // send initial immediate countdown based on its flags
        if (visualsConfig.isChatCountdownMessageEnabled()) {
            Messages.sendMessage(player, "countdown", "{time}", String.valueOf(delay));
        }
        if (visualsConfig.isActionbarCountdownMessageEnabled()) {
            String firstCountdown = visualsConfig.getActionbarMessage("countdown")
                .replace("{time}", String.valueOf(delay));
            ActionbarUtil.sendActionbar(player, firstCountdown);
        }

        // different scheduling for Folia vs Bukkit
        if (plugin.isFolia()) {
            // Example with a delay of 3: counter starts at 2. The first tick after 20 game ticks
            // shows 2, the second shows 1, and the third sees 0, shows nothing, drops to -1 and
            // teleports, so the teleport lands about 3 seconds after the request. A delay of 0 or
            // 1 teleports on the first tick.
            int startCount = Math.max(0, delay - 1);
            foliaCounters.put(player.getUniqueId(), startCount);

            // Runs on the player's own region scheduler with a 20-tick initial delay and period.
            // The retired callback is a no-op, and a missing counter is read as 0.
            var task = player.getScheduler().runAtFixedRate(plugin, (st) -> {
                int counter = foliaCounters.getOrDefault(player.getUniqueId(), 0);
                // Movement is checked before damage, so a player who both moved and was hurt gets
                // the movement cancel message.
                boolean playerMoved = shouldCancelTeleport(player, startLocation);

                if (playerMoved) {
                    foliaCounters.remove(player.getUniqueId());
                    try {
                        st.cancel();
                    } catch (Exception ignored) {}
                    handleTeleportCancel(player, "movement");
                    // The task removes itself from the maps directly instead of calling
                    // cancelTeleportTask, so the start block and damage-tick entries stay behind
                    // on this path.
                    foliaTeleportTasks.remove(player.getUniqueId());
                    return;
                }

                // check for recent damage
                if (visualsConfig.isCancelOnDamageEnabled()) {
                    // A hit up to 2000 ms before the tick counts. With a 1-second period, damage
                    // taken just before the countdown began can also cancel it.
                    boolean playerDamaged = wasRecentlyDamaged(player, 2000); // damaged within the last 2 seconds
                    if (playerDamaged && !player.hasPermission("simplespawn.bypass.damage")) {
                        foliaCounters.remove(player.getUniqueId());
                        try {
                            st.cancel();
                        } catch (Exception ignored) {}
                        handleTeleportCancel(player, "damage");
                        foliaTeleportTasks.remove(player.getUniqueId());
                        return;
                    }
                }

                // Sound, particle and countdown messages are produced only while counter is
                // positive. The final tick, at 0, only teleports.
                if (counter > 0) {
                    // per-tick counter countdown
                    if (visualsConfig.isChatCountdownMessageEnabled()) {
                        Messages.sendMessage(player, "countdown", "{time}", String.valueOf(counter));
                    }
                    if (visualsConfig.isActionbarCountdownMessageEnabled()) {
                        String m = visualsConfig.getActionbarMessage("countdown")
                            .replace("{time}", String.valueOf(counter));
                        ActionbarUtil.sendActionbar(player, m);
                    }
                    if (visualsConfig.isTeleportDelaySoundEnabled()) {
                        VisualEffectUtils.playSound(player, visualsConfig.getTeleportDelaySoundName(),
                                visualsConfig.getTeleportDelaySoundVolume(),
                                visualsConfig.getTeleportDelaySoundPitch(),
                                visualsConfig.isTeleportDelaySoundForAll());
                    }
                    if (visualsConfig.isTeleportDelayParticleEnabled()) {
                        VisualEffectUtils.playParticle(player, visualsConfig.getTeleportDelayParticleName(),
                                visualsConfig.getTeleportDelayParticleCount(),
                                visualsConfig.getTeleportDelayParticleSize(), true);
                    }
                }

                counter--;
                foliaCounters.put(player.getUniqueId(), counter);
                // The countdown ends once counter goes negative: teleport first, then cancel the
                // repeating task and drop its map entries.
                if (counter < 0) {
                    teleportToSpawn(player, id);
                    try {
                        st.cancel();
                    } catch (Exception ignored) {}
                    foliaTeleportTasks.remove(player.getUniqueId());
                    foliaCounters.remove(player.getUniqueId());
                }
            }, () -> {}, 20L, 20L);

            foliaTeleportTasks.put(player.getUniqueId(), task);
        } else {
            // bukkit path
            int[] counter = new int[] { Math.max(0, delay - 1) };
            // Repeating sync task with a 20-tick delay and period. Cancelling goes through
            // cancelTeleportTask, which looks the id up in bukkitTeleportTasks.
            int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
                boolean playerMoved = shouldCancelTeleport(player, startLocation);

                if (playerMoved) {
                    cancelTeleportTask(player);
                    handleTeleportCancel(player, "movement");
                    return;
                }

                // check for recent damage
                if (visualsConfig.isCancelOnDamageEnabled()) {
                    boolean playerDamaged = wasRecentlyDamaged(player, 2000); // damaged within the last 2 seconds
                    if (playerDamaged && !player.hasPermission("simplespawn.bypass.damage")) {
                        cancelTeleportTask(player);
                        handleTeleportCancel(player, "damage");
                        return;
                    }
                }

                if (counter[0] > 0) {
                    if (visualsConfig.isChatCountdownMessageEnabled()) {
                        Messages.sendMessage(player, "countdown", "{time}", String.valueOf(counter[0]));
                    }
                    if (visualsConfig.isActionbarCountdownMessageEnabled()) {
                        String msg = visualsConfig.getActionbarMessage("countdown")
                            .replace("{time}", String.valueOf(counter[0]));
                        ActionbarUtil.sendActionbar(player, msg);
                    }
                    if (visualsConfig.isTeleportDelaySoundEnabled()) {
                        VisualEffectUtils.playSound(player, visualsConfig.getTeleportDelaySoundName(),
                                visualsConfig.getTeleportDelaySoundVolume(),
                                visualsConfig.getTeleportDelaySoundPitch(),
                                visualsConfig.isTeleportDelaySoundForAll());
                    }
                    if (visualsConfig.isTeleportDelayParticleEnabled()) {
                        VisualEffectUtils.playParticle(player, visualsConfig.getTeleportDelayParticleName(),
                                visualsConfig.getTeleportDelayParticleCount(),
                                visualsConfig.getTeleportDelayParticleSize(), true);
                    }
                }

                counter[0]--;

                // teleportToSpawn runs before cancelTeleportTask, and the task id is stored after
                // scheduling returns, which precedes the first run 20 ticks later.
                if (counter[0] < 0) {
                    teleportToSpawn(player, id);
                    cancelTeleportTask(player);
                }
            }, 20L, 20L);

            bukkitTeleportTasks.put(player.getUniqueId(), taskId);
        }
    }

    /**
     * Removes the entry from the file and from both caches, then saves. An id absent from the file
     * returns false even when a cache still holds it.
     */
    public boolean deleteSpawn(int id) {
        if (locationConfig.contains("spawns." + id)) {
            locationConfig.set("spawns." + id, null);
            spawnLocations.remove(id);
            spawnDatas.remove(id);
            saveLocationFile();
            return true;
        }
        return false;
    }

    /**
     * Scans the file's spawns section and skips keys that are not integers. The ids are returned
     * in ascending order, and the list is empty when there is no section.
     */
    public List<Integer> getLockedSpawnIds() {
        List<Integer> locked = new ArrayList<>();
        if (locationConfig.isConfigurationSection("spawns")) {
            for (String key : locationConfig.getConfigurationSection("spawns").getKeys(false)) {
                try {
                    int id = Integer.parseInt(key);
                    if (isLocked(id)) {
                        locked.add(id);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
        Collections.sort(locked);
        return locked;
    }

    /**
     * The complement of getLockedSpawnIds over the same numeric keys, also sorted ascending.
     */
    public List<Integer> getUnlockedSpawnIds() {
        List<Integer> unlocked = new ArrayList<>();
        if (locationConfig.isConfigurationSection("spawns")) {
            for (String key : locationConfig.getConfigurationSection("spawns").getKeys(false)) {
                try {
                    int id = Integer.parseInt(key);
                    if (!isLocked(id)) {
                        unlocked.add(id);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
        Collections.sort(unlocked);
        return unlocked;
    }

    /**
     * Only the file flag changes. teleportWithDelay and isLocked both read that flag, so the
     * change takes effect at once without a reload.
     */
    public boolean lockSpawn(int id) {
        if (locationConfig.contains("spawns." + id)) {
            locationConfig.set("spawns." + id + ".locked", true);
            saveLocationFile();
            return true;
        }
        return false;
    }

    public boolean isLocked(int id) {
        return locationConfig.getBoolean("spawns." + id + ".locked", false);
    }

    public boolean unlockSpawn(int id) {
        if (locationConfig.contains("spawns." + id)) {
            locationConfig.set("spawns." + id + ".locked", false);
            saveLocationFile();
            return true;
        }
        return false;
    }

    /**
     * Like the locked and unlocked lists, but keeps every integer key. For example, keys "3", "1"
     * and "abc" yield [1, 3].
     */
    public List<Integer> getAllSpawnIds() {
        List<Integer> ids = new ArrayList<>();
        if (locationConfig.isConfigurationSection("spawns")) {
            for (String key : locationConfig.getConfigurationSection("spawns").getKeys(false)) {
                try {
                    ids.add(Integer.parseInt(key));
                } catch (NumberFormatException ignored) {}
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Write failures are logged instead of thrown, so callers such as lockSpawn still return true
     * after a failed save.
     */
    private void saveLocationFile() {
        try {
            locationConfig.save(locationFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save locations.yml: " + e.getMessage());
        }
    }

    /**
     * Returns with the no-exist-spawn message when the spawn's world is not loaded, because
     * getSpawnLocation then yields null.
     */
    private void teleportToSpawn(Player player, int id) {
        Location target = getSpawnLocation(id);
        if (target == null) {
            Messages.sendMessage(player, "no-exist-spawn");
            return;
        }

        try {
            if (plugin.isFolia()) {
                // reflective call to teleportAsync(Location) if available
                try {
                    // On Folia, teleportAsync is looked up by reflection. If the method is absent,
                    // the teleport is scheduled through SchedulerUtil.runSync instead.
                    player.getClass().getMethod("teleportAsync", Location.class).invoke(player, target);
                } catch (ReflectiveOperationException roe) {
                    // fallback to a scheduled synchronous teleport
                    SchedulerUtil.runSync(plugin, () -> player.teleport(target));
                }
            } else {
                // on Bukkit just teleport
                player.teleport(target);
            }
        } catch (Throwable ignored) {
            // if anything goes wrong, fall back to a scheduled synchronous teleport (no retry)
            SchedulerUtil.runSync(plugin, () -> {
                // Any error thrown by the scheduled retry is swallowed, so the player simply stays
                // put.
                try { player.teleport(target); } catch (Throwable t) { /* ignore */ }
            });
        }

        // The cooldown starts once the teleport has been issued, whether or not an asynchronous or
        // scheduled teleport later succeeds.
        setCooldown(player);

        // Both the {spawnname} and {spawnid} placeholders receive the numeric id, because spawns
        // carry no separate name.
        String spawnIdStr = String.valueOf(id);

        // on-teleport chat/actionbar messages
        if (visualsConfig.isOnTeleportChatMessageEnabled()) {
            Messages.sendMessage(player, "teleported", "{spawnname}", spawnIdStr, "{spawnid}", spawnIdStr);
        }
        if (visualsConfig.isOnTeleportActionbarMessageEnabled()) {
            String msg = visualsConfig.getActionbarMessage("teleported")
                .replace("{spawnname}", spawnIdStr)
                .replace("{spawnid}", spawnIdStr);
            ActionbarUtil.sendActionbar(player, msg);
        }

        // custom on-teleport messages (support placeholders)
        if (visualsConfig.isOnTeleportChatCustomMessageEnabled()) {
            String msg = visualsConfig.getOnTeleportChatCustomMessage()
                .replace("{player}", player.getName())
                .replace("{spawnname}", spawnIdStr)
                .replace("{spawnid}", spawnIdStr);
            player.sendMessage(ColorUtils.translateColorCodes(msg));
        }
        if (visualsConfig.isOnTeleportActionbarCustomMessageEnabled()) {
            String raw = visualsConfig.getOnTeleportActionbarCustomMessage()
                .replace("{player}", player.getName())
                .replace("{spawnname}", spawnIdStr)
                .replace("{spawnid}", spawnIdStr);

            // support multi-line custom actionbar with literal "\\n"
            String[] lines = raw.split("\\\\n");
            for (String line : lines) {
                ActionbarUtil.sendActionbar(player, line);
            }
        }

        // on-teleport sound and particles
        if (visualsConfig.isOnTeleportSoundEnabled()) {
            VisualEffectUtils.playSound(player, visualsConfig.getOnTeleportSoundName(),
                    visualsConfig.getOnTeleportSoundVolume(), visualsConfig.getOnTeleportSoundPitch(), visualsConfig.isOnTeleportSoundForAll());
        }
        if (visualsConfig.isOnTeleportParticleEnabled()) {
            VisualEffectUtils.playParticle(player, visualsConfig.getOnTeleportParticleName(),
                    visualsConfig.getOnTeleportParticleCount(), visualsConfig.getOnTeleportParticleSize(), true);
        }
    }

    /**
     * Helper to display cancel messages consistently.
     */
    private void handleTeleportCancel(Player player, String reason) {
        // Any reason other than "damage" gets the general teleport-cancelled feedback. The cancel
        // sound plays for both reasons.
        if ("damage".equals(reason)) {
            if (visualsConfig.isChatDamageCancelledEnabled()) {
                Messages.sendMessage(player, "damage-cancelled");
            }
            if (visualsConfig.isActionbarDamageCancelledEnabled()) {
                String msg = visualsConfig.getActionbarMessage("damage-cancelled");
                ActionbarUtil.sendActionbar(player, msg);
            }
        } else {
            if (visualsConfig.isChatTeleportCancelledEnabled()) {
                Messages.sendMessage(player, "teleport-cancelled");
            }
            if (visualsConfig.isActionbarTeleportCancelledEnabled()) {
                String msg = visualsConfig.getActionbarMessage("teleport-cancelled");
                ActionbarUtil.sendActionbar(player, msg);
            }
        }
        if (visualsConfig.isTeleportCancelSoundEnabled()) {
            VisualEffectUtils.playSound(player, visualsConfig.getTeleportCancelSoundName(),
                    visualsConfig.getTeleportCancelSoundVolume(),
                    visualsConfig.getTeleportCancelSoundPitch(),
                    visualsConfig.isTeleportCancelSoundForAll());
        }
    }

    /**
     * Returns true when the player should lose the countdown. The cancel flag and bypass
     * permission turn the check off, a world change always cancels, and otherwise either a changed
     * block or the distance rule triggers it.
     */
    private boolean shouldCancelTeleport(Player player, Location startLocation) {
        if (!plugin.getConfigManager().isMovementCancelEnabled()) return false;
        if (player.hasPermission("simplespawn.bypass.movement")) return false;

        // cancel if world changed
        if (startLocation.getWorld() != player.getLocation().getWorld()) return true;

        // The sensitivity is compared against the squared distance. For example, 1.0 allows one
        // block of drift, while 0.25 allows half a block.
        double sensitivity = plugin.getConfigManager().getMovementSensitivity();

        // Check block-based movement if enabled
        boolean hasChangedBlock = false;
        if (plugin.getConfigManager().shouldCancelOnBlockChange()) {
            Block currentBlock = player.getLocation().getBlock();
            Block startBlock = playerStartBlocks.get(player.getUniqueId());
            // With no stored start block, this rule cannot fire and only the distance rule
            // applies.
            if (startBlock != null && !startBlock.equals(currentBlock)) {
                hasChangedBlock = true;
            }
        }

        // Check distance-based movement
        return hasChangedBlock || startLocation.distanceSquared(player.getLocation()) > sensitivity;
    }

    /**
     * Safe to call with no active countdown, because every step tolerates a missing entry. It
     * clears the per-player task, counter and start-state entries for both scheduler kinds.
     */
    public void cancelTeleportTask(Player player) {
        Integer taskId = bukkitTeleportTasks.remove(player.getUniqueId());
        if (taskId != null) Bukkit.getScheduler().cancelTask(taskId);

        ScheduledTask st = foliaTeleportTasks.remove(player.getUniqueId());
        try {
            if (st != null) st.cancel();
        } catch (Exception ignored) {}

        foliaCounters.remove(player.getUniqueId());
        playerStartBlocks.remove(player.getUniqueId());
        playerStartDamageTicks.remove(player.getUniqueId());
    }

    /**
     * Cooldown disabled or the bypass permission means no cooldown. Example: a 5-second cooldown
     * gives 5000 ms, and a last use 3000 ms ago gives 3000 < 5000, so the player is still on
     * cooldown. A player who never teleported has a last use of 0 and is free.
     */
    public boolean isOnCooldown(Player player) {
        if (!plugin.getConfigManager().isCooldownEnabled() ||
                player.hasPermission("simplespawn.bypass.cooldown")) {
            return false;
        }

        long cooldownTime = plugin.getConfigManager().getCooldownSeconds() * 1000;
        long lastUsage = cooldowns.getOrDefault(player.getUniqueId(), 0L);

        return System.currentTimeMillis() - lastUsage < cooldownTime;
    }

    /**
     * Rounds remaining milliseconds up to whole seconds; for example, 2300 ms left gives ceil(2.3)
     * = 3. It does not check whether cooldowns are enabled, so callers should consult isOnCooldown
     * first.
     */
    public int getRemainingCooldown(Player player) {
        long cooldownTime = plugin.getConfigManager().getCooldownSeconds() * 1000;
        long lastUsage = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        long remainingMillis = (lastUsage + cooldownTime) - System.currentTimeMillis();
        return (int) Math.ceil(remainingMillis / 1000.0); // round up to nearest second
    }

    public void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    // Update last damage time for a player
    public void updateLastDamage(Player player) {
        lastDamageTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    // Check if player was damaged recently
    public boolean wasRecentlyDamaged(Player player, long millis) {
        // Example: with millis 2000, damage recorded 1500 ms ago gives true, and damage recorded
        // 2500 ms ago gives false.
        return System.currentTimeMillis() - lastDamageTime.getOrDefault(player.getUniqueId(), 0L) < millis;
    }

    /**
     * Writes the current configuration object back to locations.yml and logs, rather than throws,
     * an I/O failure.
     */
    public void shutdown() {
        // Save any remaining spawns to file
        try {
            locationConfig.save(locationFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save spawns on shutdown: " + e.getMessage());
        }
    }

    /**
     * True if either cache or the file knows the id, so a spawn whose world is not loaded still
     * counts as existing.
     */
    public boolean hasSpawnLocation(int id) {
        return spawnLocations.containsKey(id) ||
                spawnDatas.containsKey(id) ||
                locationConfig.contains("spawns." + id);
    }

    /**
     * Prefers the cached Location. Otherwise it builds one from SpawnData once the named world is
     * loaded and caches it, and returns null while the world is still missing.
     */
    public Location getSpawnLocation(int id) {
        Location loc = spawnLocations.get(id);
        if (loc != null) return loc;

        SpawnData sd = spawnDatas.get(id);
        if (sd == null) return null;

        World world = Bukkit.getWorld(sd.world);
        if (world == null) return null;

        // create the Location once the world is available and cache it
        Location newLoc = new Location(world, sd.x, sd.y, sd.z, sd.yaw, sd.pitch);
        spawnLocations.put(id, newLoc);
        return newLoc;
    }

    /**
     * Refuses ids that already exist in the file and tells the player. Otherwise it writes both
     * caches and the file section, and returns true only if the save succeeds.
     */
    public boolean setSpawnLocation(Player player, int id, Location location) {
        if (locationConfig.contains("spawns." + id)) {
            Messages.sendMessage(player, "spawn-exists", "{id}", String.valueOf(id));
            return false;
        }

        // Store in memory
        spawnLocations.put(id, location);
        // The world name is read through location.getWorld(), so the passed Location must carry a
        // world.
        spawnDatas.put(id, new SpawnData(location.getWorld().getName(),
                location.getX(),
                location.getY(),
                location.getZ(),
                location.getYaw(),
                location.getPitch(),
                false)); // Add locked status (default false)

        // Store in file
        String path = "spawns." + id;
        locationConfig.set(path + ".world", location.getWorld().getName());
        locationConfig.set(path + ".x", location.getX());
        locationConfig.set(path + ".y", location.getY());
        locationConfig.set(path + ".z", location.getZ());
        locationConfig.set(path + ".yaw", location.getYaw());
        locationConfig.set(path + ".pitch", location.getPitch());
        locationConfig.set(path + ".locked", false);

        try {
            // Saved directly rather than through saveLocationFile, so an I/O failure can make this
            // method return false.
            locationConfig.save(locationFile);
            Messages.sendMessage(player, "spawn-set", "{id}", String.valueOf(id));
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save the spawn location: " + e.getMessage());
            return false;
        }
    }

    /**
     * Keys that do not parse as integers are logged and skipped. Each valid key gets a SpawnData,
     * and a Location only if its world is loaded now, leaving the rest for getSpawnLocation to
     * build later.
     */
    private void loadSpawnLocations() {
        if (locationConfig.isConfigurationSection("spawns")) {
            for (String key : locationConfig.getConfigurationSection("spawns").getKeys(false)) {
                try {
                    int id = Integer.parseInt(key);
                    String path = "spawns." + id;

                    String worldName = locationConfig.getString(path + ".world");
                    double x = locationConfig.getDouble(path + ".x");
                    double y = locationConfig.getDouble(path + ".y");
                    double z = locationConfig.getDouble(path + ".z");
                    float yaw = (float) locationConfig.getDouble(path + ".yaw");
                    float pitch = (float) locationConfig.getDouble(path + ".pitch");
                    boolean locked = locationConfig.getBoolean(path + ".locked", false);

                    // always create SpawnData so pending/missing-world spawns are preserved
                    SpawnData sd = new SpawnData(worldName, x, y, z, yaw, pitch, locked);
                    spawnDatas.put(id, sd);

                    // try to materialize a Location if the world is already loaded
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        Location location = new Location(world, x, y, z, yaw, pitch);
                        spawnLocations.put(id, location);
                    } else {
                        plugin.getLogger().warning("World '" + worldName + "' for spawn " + id + " not found! Keeping spawn as pending.");
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid spawn ID: " + key);
                }
            }
        }
    }

    /**
     * Plain holder for a spawn's stored world name, coordinates, rotation and lock flag, used to
     * rebuild a Location when its world becomes available.
     */
    private static class SpawnData {
        final String world;
        final double x, y, z;
        final float yaw, pitch;
        /**
         * Not final, unlike the other fields, but lock changes go through the configuration and
         * are not written back here.
         */
        boolean locked;

        SpawnData(String world, double x, double y, double z, float yaw, float pitch, boolean locked) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.locked = locked;
        }
    }
}
