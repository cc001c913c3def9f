/*
 * Handles the warp command by running checks in order. The sender must be a player with the use
 * permission who gave a name, is not in a blacklisted world, and asks for a warp that exists, is
 * not locked and is not on cooldown; the teleport then goes to TeleportController. Each bypass
 * permission skips only its own check. Tab completion offers every warp name for the first
 * argument.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor, TabCompleter {

    private final WarpsConfig cfg;
    private final WarpManager manager;
    private final TeleportController tp;

    public WarpCommand(WarpsConfig cfg, WarpManager manager, TeleportController tp) {
        this.cfg = cfg;
        this.manager = manager;
        this.tp = tp;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {

        // The console and other senders that are not players get the player-only message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.msg("player-only"));
            return true;
        }
        if (!player.hasPermission("simplewarp.use")) {
            player.sendMessage(cfg.msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(cfg.msg("usage-warp"));
            return true;
        }

        // Lowercased so names match without regard to case; for example, "Spawn" finds "spawn".
        String name = args[0].toLowerCase(Locale.ROOT);

        // The blacklist is checked against the world the player is standing in, not the warp's
        // world.
        if (cfg.wbEnabled()
                && !player.hasPermission("simplewarp.bypass.worldblacklist")
                && cfg.wbWorlds().contains(player.getWorld().getName())) {
            if (cfg.wbChat()) {
                player.sendMessage(cfg.msg("blocked-world"));
            }
            if (cfg.wbAB() && cfg.actionbarEnabled()) {
                String ab = cfg.ab("blocked-world");
                if (ab != null) {
                    WarpMsg.actionbar(player, ab);
                }
            }
            // Every branch returns true, so Bukkit never prints the command's usage line; usage
            // comes from the usage-warp message instead.
            return true;
        }

        if (!manager.exists(name)) {
            player.sendMessage(cfg.msg("warp-not-exist").replace("{warp}", name));
            return true;
        }

        if (manager.isLocked(name) && !player.hasPermission("simplewarp.bypass.lockedwarp")) {
            player.sendMessage(cfg.msg("warp-locked").replace("{warp}", name));
            return true;
        }

        // The cooldown message and action bar both show the remaining whole seconds from
        // remainingCooldown.
        if (!player.hasPermission("simplewarp.bypass.cooldown") && tp.isOnCooldown(player)) {
            player.sendMessage(cfg.msg("cooldown")
                    .replace("{time}", String.valueOf(tp.remainingCooldown(player))));
            if (cfg.actionbarEnabled()) {
                String ab = cfg.ab("cooldown");
                if (ab != null) {
                    WarpMsg.actionbar(player,
                            ab.replace("{time}", String.valueOf(tp.remainingCooldown(player))));
                }
            }
            return true;
        }

        // The delay bypass is passed on rather than acted on here; TeleportController turns it
        // into a zero delay.
        boolean bypassDelay = player.hasPermission("simplewarp.bypass.delay");
        tp.checkAndStart(player, name, bypassDelay);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        ArrayList<String> out = new ArrayList<>();
        // Only the first argument is completed, using a sorted snapshot of names; later arguments
        // get an empty list.
        if (args.length == 1) {
            out.addAll(manager.allNames());
        }
        return out;
    }
}
