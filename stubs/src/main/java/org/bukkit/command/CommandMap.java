// Stand-in for the Bukkit API, not the real server: the server's commands by name and alias.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandMap {
    protected Map<String, Command> knownCommands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            knownCommands.put(alias.toLowerCase(Locale.ROOT), command);
        }
        return command.register(this);
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
