/*
 * Lists every warp in name order, after a header, one line each using the locked or unlocked
 * template. Senders without the use permission get no-permission, and an empty warp list gives
 * no-warps.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class WarpsCommand implements CommandExecutor {

    private final WarpsConfig cfg;
    private final WarpManager manager;

    public WarpsCommand(WarpsConfig cfg, WarpManager manager) {
        this.cfg = cfg;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {

        // Only the permission is checked, so console senders can list warps too.
        if (!sender.hasPermission("simplewarp.use")) {
            sender.sendMessage(cfg.msg("no-permission"));
            return true;
        }

        if (manager.allNames().isEmpty()) {
            sender.sendMessage(cfg.msg("no-warps"));
            return true;
        }

        sender.sendMessage(WarpMsg.color(cfg.msg("listwarps-header")));

        for (String name : manager.allNames()) {
            // Each name's lock state is read from the same in-memory map that supplied the names.
            boolean locked = manager.isLocked(name);
            String line = locked
                    ? cfg.msg("listwarps-line-locked")
                    : cfg.msg("listwarps-line-unlocked");
            sender.sendMessage(WarpMsg.color(line.replace("{warp}", name)));
        }

        return true;
    }
}
