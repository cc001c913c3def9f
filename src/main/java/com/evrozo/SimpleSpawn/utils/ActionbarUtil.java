package com.evrozo.SimpleSpawn.utils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionbarUtil {

    /**
     * Shows the coloured text on the player's action bar. An empty text, which is what a missing
     * actionbar_messages key gives, sends nothing.
     */
    public static void sendActionbar(Player player, String message) {
        if (message.isEmpty()) {
            return;
        }
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(TextComponent.fromLegacyText(ColorUtils.translateColorCodes(message))));
    }
}
