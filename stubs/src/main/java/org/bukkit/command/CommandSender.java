// Stand-in for the Bukkit API, not the real server: whoever runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();

    String getName();
}
