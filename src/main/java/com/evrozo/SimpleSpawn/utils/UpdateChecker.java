/*
 * Asks a public version API, off the main thread, for the plugin's published versions, keeps the
 * first version_number found, and flags an update when it differs from the version in the plugin
 * description. checkForUpdates must run and finish before notifyIfOutdated can report anything;
 * until then the flag stays false and players get no message. Request or parsing failures only log
 * a warning.
 */
package com.evrozo.SimpleSpawn.utils;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker {
    
    private final SimpleSpawn plugin;
    /**
     * Project identifier placed into the request path of the version list.
     */
    private final String modrinthProjectId = "xYUozzcP";
    private final String currentVersion;
    private volatile String latestVersion;
    /**
     * Only ever changed from false to true; nothing here resets it, so a later matching check
     * leaves it true.
     */
    private volatile boolean updateAvailable = false;
    
    public UpdateChecker(SimpleSpawn plugin) {
        this.plugin = plugin;
        // The running version is read once from the plugin description and fixed for this object's
        // lifetime.
        this.currentVersion = plugin.getDescription().getVersion();
    }
    
    /**
     * Runs asynchronously so the HTTP request does not block the server thread. latestVersion and
     * updateAvailable are written on that thread and read later on the main thread, so both are
     * volatile.
     */
    public void checkForUpdates() {
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://api.modrinth.com/v2/project/" + modrinthProjectId + "/version");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "SimpleSpawn Update Checker");
                    
                    StringBuilder json = new StringBuilder();
                    String inputLine;
                    
                    // Reads the whole body into one string with line breaks dropped; the finally
                    // disconnects even when reading throws.
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        while ((inputLine = in.readLine()) != null) {
                            json.append(inputLine);
                        }
                    } finally {
                        connection.disconnect();
                    }

                    String data = json.toString();
                    // Takes the text between the first "version_number":" and the next quote, e.g.
                    // ..."version_number":"1.4.2",... gives 1.4.2; if the key is absent, index 1
                    // is out of bounds and the catch below logs it.
                    String version = data.split("\"version_number\":\"")[1].split("\"")[0];
                    
                    latestVersion = version;
                    
                    // Any difference counts, ignoring case: 1.4.2 against 1.4.1 sets the flag,
                    // 1.4.2 against 1.4.2 does not; versions are not ordered numerically.
                    if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                        updateAvailable = true;
                        Bukkit.getLogger().info("[SimpleSpawn] Update available: " + latestVersion + " (current: " + currentVersion + ")");
                    }
                } catch (Exception e) {
                    Bukkit.getLogger().warning("[SimpleSpawn] Could not check for updates: " + e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }
    
    public void notifyIfOutdated(Player player) {
        // Reads the volatile flag, which is still false if the async check has not finished.
        if (!updateAvailable) return;
        
        // Only operators or holders of either admin permission are told.
        if (player.isOp() || player.hasPermission("simplespawn.reload") || player.hasPermission("simplespawn.recreateconfig")) {
            // Sent 40 ticks later, about two seconds at the normal 20 ticks per second, on the
            // main thread.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.sendMessage("§6[SimpleSpawn] §eA new version is available!");
                player.sendMessage("§7Current: §c" + currentVersion);
                player.sendMessage("§7Latest: §a" + latestVersion);
                player.sendMessage("§7Download: §bhttps://modrinth.com/plugin/simplespawn1");
            }, 40L);
        }
    }
}
