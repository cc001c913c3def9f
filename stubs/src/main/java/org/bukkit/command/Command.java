// Stand-in for the Bukkit API, not the real server: a command with a name and aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private CommandMap commandMap;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() { return name; }

    public String getLabel() { return name; }

    public List<String> getAliases() { return aliases; }

    public boolean register(CommandMap map) {
        commandMap = map;
        return true;
    }

    /** Ends the command's tie to the map; the map's own entries stay until they are removed. */
    public boolean unregister(CommandMap map) {
        if (commandMap != map) return false;
        commandMap = null;
        return true;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
