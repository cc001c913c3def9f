// Stand-in for the Bukkit API, not the real server: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Each static call forwards to the held server; unlike Bukkit, which refuses to set a second
 * server, setServer here replaces the earlier one.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Logger getLogger() { return server.getLogger(); }

    public static String getName() { return server.getName(); }

    public static String getVersion() { return server.getVersion(); }

    public static boolean getOnlineMode() { return server.getOnlineMode(); }
}
