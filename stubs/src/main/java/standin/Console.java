// Stand-in for the Paper server's console, not the real one: runs the console lines that STANDIN.md lists.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class Console implements CommandSender {
    private final Server server;
    private final Map<String, StandInPlayer> players = new HashMap<>();

    public Console(Server server) { this.server = server; }

    /** Runs one line such as "join Steve", "Steve /spawn", "/warps" or "move Steve 1 64 1". */
    public void run(String line) {
        String[] words = line.strip().split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(player(words[1]));
                case "quit" -> quit(online(words[1]));
                case "op" -> player(words[1]).setOp(true);
                case "tab" -> server.print("[" + words[1] + " tab] "
                        + String.join(", ", server.tabComplete(online(words[1]), line.substring(line.indexOf('/') + 1))));
                case "move" -> move(online(words[1]), words);
                case "damage" -> server.getPluginManager().callEvent(new EntityDamageEvent(online(words[1])));
                case "respawn" -> respawn(online(words[1]), words.length > 2 ? words[2] : "");
                default -> {
                    if (words[0].startsWith("/")) server.dispatchCommand(this, line.strip().substring(1));
                    else if (words.length > 1 && words[1].startsWith("/")) server.dispatchCommand(online(words[0]), line.strip().substring(words[0].length() + 2));
                    else sendMessage("Unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            sendMessage("Could not run '" + line + "': " + e);
        }
    }

    private StandInPlayer player(String name) { return players.computeIfAbsent(name, n -> new StandInPlayer(server, n)); }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !server.getOnlinePlayers().contains(player)) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(StandInPlayer player) {
        player.joined();
        server.setOnline(player, true);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + player.getName() + " joined the game");
        server.getPluginManager().callEvent(event);
        if (event.getJoinMessage() != null) server.print("[broadcast] " + event.getJoinMessage());
    }

    private void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
        server.getPluginManager().callEvent(event);
        server.setOnline(player, false);
        if (event.getQuitMessage() != null) server.print("[broadcast] " + event.getQuitMessage());
    }

    private void move(StandInPlayer player, String[] words) {
        Location from = player.getLocation();
        Location to = new Location(words.length > 5 ? server.getWorld(words[5]) : from.getWorld(), Double.parseDouble(words[2]),
                Double.parseDouble(words[3]), Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
        server.getPluginManager().callEvent(new PlayerMoveEvent(player, from, to));
        // The location is set even if a listener cancelled the event or changed its target; a real
        // server puts the player back at the from location when the move is cancelled.
        player.setLocation(to);
    }

    private void respawn(StandInPlayer player, String kind) {
        // World spawn is fixed at 0.5, 64, 0.5 in "world", unlike a real server, which takes the
        // world's own spawn location.
        Location worldSpawn = new Location(server.getWorld("world"), 0.5, 64, 0.5);
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, worldSpawn, kind.equals("bed"), kind.equals("anchor"));
        server.getPluginManager().callEvent(event);
        player.setLocation(event.getRespawnLocation());
        server.print("[" + player.getName() + "] respawned at " + event.getRespawnLocation());
    }

    @Override
    public void sendMessage(String message) { server.print("[console] " + message); }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
