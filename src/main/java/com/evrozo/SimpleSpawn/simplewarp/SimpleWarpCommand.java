/*
 * Runs the /simplewarp admin subcommands. The first argument is lowercased and looked up in PERM,
 * both for the permission check and for tab completion. A first switch handles subcommands that
 * take no warp name. A second handles those that do, checking existence and lock state before
 * calling WarpManager. Anything matched by neither switch gets the unknown-command message. Every
 * path returns true, so Bukkit never prints the command's usage line.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Full /simplewarp implementation (admin/maintenance surface). */
public class SimpleWarpCommand implements CommandExecutor, TabCompleter {

    private final SimpleSpawn plugin;
    private final WarpsConfig cfg;
    private final WarpManager manager;

    /**
     * A LinkedHashMap keeps insertion order, so tab completion lists subcommands in exactly this
     * order.
     */
    private static final LinkedHashMap<String, String> PERM = new LinkedHashMap<>();
    static {
        PERM.put("reload",          "simplewarp.admin.reload");
        PERM.put("setwarp",         "simplewarp.admin.setwarp");
        PERM.put("delwarp",         "simplewarp.admin.delwarp");
        PERM.put("lockwarp",        "simplewarp.admin.lockwarp");
        PERM.put("unlockwarp",      "simplewarp.admin.unlockwarp");
        PERM.put("renamewarp",      "simplewarp.admin.renamewarp");
        PERM.put("listwarps",       "simplewarp.admin.listwarps");
        PERM.put("recreateconfig",  "simplewarp.admin.recreateconfig");
        PERM.put("updateconfig",    "simplewarp.admin.updateconfig");
        PERM.put("help",            "simplewarp.admin.help");
    }

    public SimpleWarpCommand(SimpleSpawn plugin, WarpsConfig cfg, WarpManager manager) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
        // A bare /simplewarp is treated like an unknown subcommand.
        if (args.length == 0) {
            s.sendMessage(cfg.msg("unknown-command"));
            return true;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        String need = PERM.get(sub);

        // need is null for subcommands not in PERM. Those skip the permission check and end at the
        // unknown-command message below.
        if (need != null && !s.hasPermission(need)) {
            s.sendMessage(cfg.msg("no-permission"));
            return true;
        }

        switch (sub) {
            // no-arg
            case "reload" -> { cfg.reload(); s.sendMessage(cfg.msg("config-reloaded")); return true; }
            // Help lines are colored with WarpMsg.color one by one before sending.
            case "help" -> { cfg.help().forEach(x -> s.sendMessage(WarpMsg.color(x))); return true; }
            case "updateconfig" -> {
                cfg.mergeDefaultsFromJar();
                s.sendMessage(cfg.msg("warpconfig-updated"));
                return true;
            }
            case "recreateconfig" -> {
                try {
                    // rename current to backup with numbering, then overwrite from jar
                    File current = new File(plugin.getDataFolder(), "warpconfig.yml");
                    // If oldwarpconfig.yml already exists, the backup becomes oldwarpconfig1.yml,
                    // then oldwarpconfig2.yml and so on.
                    File backup = numberedBackupFile("oldwarpconfig", ".yml");
                    // A missing current config needs no backup. A failed rename raises an
                    // exception, which reports warp-error with "config" as the name.
                    boolean ok = !current.exists() || current.renameTo(backup);
                    if (!ok) throw new IllegalStateException("rename failed");
                    // The bundled warpconfig.yml is written with replace set to true, then
                    // reloaded so the new values take effect.
                    plugin.saveResource("warpconfig.yml", true);
                    cfg.reload();
                    s.sendMessage(cfg.msg("warpconfig-recreated"));
                } catch (Exception ex) {
                    s.sendMessage(cfg.msg("warp-error").replace("{warp}", "config"));
                }
                return true;
            }
            case "listwarps" -> {
                Set<String> names = manager.allNames();
                // An empty warp set gets a single no-warps message instead of a header.
                if (names.isEmpty()) { s.sendMessage(cfg.msg("no-warps")); return true; }
                s.sendMessage(WarpMsg.color(cfg.msg("listwarps-header")));
                for (String n : names) {
                    String line = manager.isLocked(n) ? cfg.msg("listwarps-line-locked") : cfg.msg("listwarps-line-unlocked");
                    s.sendMessage(WarpMsg.color(line.replace("{warp}", n)));
                }
                return true;
            }
        }

        // one-arg / two-arg
        switch (sub) {
            case "setwarp" -> {
                // setwarp needs the sender's location, so the player check comes before the
                // argument check.
                if (!(s instanceof Player p)) { s.sendMessage(cfg.msg("player-only")); return true; }
                if (args.length < 2) { s.sendMessage(cfg.msg("usage-setwarp")); return true; }
                String name = args[1];
                // An existing name is refused instead of overwritten.
                if (manager.exists(name)) { s.sendMessage(cfg.msg("warp-already-exists").replace("{warp}", name)); return true; }
                boolean ok = manager.create(name, p.getLocation());
                s.sendMessage((ok ? cfg.msg("warp-set") : cfg.msg("warp-error")).replace("{warp}", name));
                return true;
            }
            case "delwarp" -> {
                if (args.length < 2) { s.sendMessage(cfg.msg("usage-delwarp")); return true; }
                String name = args[1];
                if (!manager.exists(name)) { s.sendMessage(cfg.msg("warp-not-exist").replace("{warp}", name)); return true; }
                boolean ok = manager.delete(name);
                s.sendMessage((ok ? cfg.msg("warp-deleted") : cfg.msg("warp-error")).replace("{warp}", name));
                return true;
            }
            case "lockwarp" -> {
                if (args.length < 2) { s.sendMessage(cfg.msg("usage-lockwarp")); return true; }
                String name = args[1];
                if (!manager.exists(name)) { s.sendMessage(cfg.msg("warp-not-exist").replace("{warp}", name)); return true; }
                if (manager.isLocked(name)) { s.sendMessage(cfg.msg("warp-already-locked").replace("{warp}", name)); return true; }
                // lock returning false is reported as warp-error for that name.
                s.sendMessage(manager.lock(name) ? cfg.msg("warp-locked").replace("{warp}", name) : cfg.msg("warp-error").replace("{warp}", name));
                return true;
            }
            case "unlockwarp" -> {
                if (args.length < 2) { s.sendMessage(cfg.msg("usage-unlockwarp")); return true; }
                String name = args[1];
                if (!manager.exists(name)) { s.sendMessage(cfg.msg("warp-not-exist").replace("{warp}", name)); return true; }
                if (!manager.isLocked(name)) { s.sendMessage(cfg.msg("warp-already-unlocked").replace("{warp}", name)); return true; }
                s.sendMessage(manager.unlock(name) ? cfg.msg("warp-unlocked").replace("{warp}", name) : cfg.msg("warp-error").replace("{warp}", name));
                return true;
            }
            case "renamewarp" -> {
                if (args.length < 3) { s.sendMessage(cfg.msg("usage-renamewarp")); return true; }
                String oldN = args[1]; String newN = args[2];
                if (!manager.exists(oldN)) { s.sendMessage(cfg.msg("warp-not-exist").replace("{warp}", oldN)); return true; }
                // Renaming onto an existing name is refused, so rename is only called with a free
                // target.
                if (manager.exists(newN)) { s.sendMessage(cfg.msg("warp-already-exists").replace("{warp}", newN)); return true; }
                s.sendMessage(manager.rename(oldN, newN)
                    ? cfg.msg("warp-renamed").replace("{old}", oldN).replace("{new}", newN)
                    : cfg.msg("warp-error").replace("{warp}", oldN));
                return true;
            }
        }

        // Reached for any subcommand matched by neither switch, such as a typo like "relaod".
        s.sendMessage(cfg.msg("unknown-command"));
        return true;
    }

    /** Returns {base}{ext} in the data folder, or the first free {base}{N}{ext} if it already exists. */
    private File numberedBackupFile(String base, String ext) {
        File folder = plugin.getDataFolder();
        File f = new File(folder, base + ext);
        if (!f.exists()) return f;
        // Numbering starts at 1 and counts up until a name is free. If base.yml and base1.yml
        // exist, base2.yml is returned.
        int i = 1;
        File cand;
        while ((cand = new File(folder, base + i + ext)).exists()) i++;
        return cand;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String alias, String[] args) {
        if (args.length == 1) {
            // Only subcommands the sender has permission for are offered, filtered by the
            // lowercased prefix. For example, "l" offers lockwarp and listwarps.
            String p = args[0].toLowerCase(Locale.ROOT);
            return PERM.entrySet().stream()
                    .filter(e -> s.hasPermission(e.getValue()))
                    .map(Map.Entry::getKey)
                    .filter(x -> x.startsWith(p))
                    .collect(Collectors.toList());
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            switch (sub) {
                // Second-argument suggestions are not filtered by what has been typed or by
                // permission. lockwarp offers unlocked warps and unlockwarp offers locked ones.
                case "lockwarp": return manager.unlockedNames();
                case "unlockwarp": return manager.lockedNames();
                // The set of all names is turned into a list for delwarp and for the old name of
                // renamewarp.
                case "delwarp", "renamewarp": return manager.allNames().stream().toList();
                default: return List.of();
            }
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("renamewarp")) {
            // no suggestions for the new name
            return List.of();
        }
        return List.of();
    }
}
