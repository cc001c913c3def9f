package com.evrozo.SimpleSpawn.config;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.utils.ColorUtils;

import org.bukkit.command.CommandSender;

/**
 * Sends the messages of config.yml. Placeholders come in pairs after the key, e.g.
 * sendMessage(player, "cooldown", "{time}", "5").
 */
public class Messages {

    public static void sendMessage(CommandSender sender, String key, String... placeholders) {
        String message = SimpleSpawn.getInstance().getConfigManager().getMessage(key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        sender.sendMessage(message);
    }

    public static String color(String message) {
        return ColorUtils.translateColorCodes(message);
    }
}
