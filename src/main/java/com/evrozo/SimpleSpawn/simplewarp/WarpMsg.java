/*
 * Colors text through MatrixColorAPI and sends it as chat or as an action bar message. Given null,
 * color returns null and actionbar sends nothing.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import net.matrixcreations.libraries.MatrixColorAPI;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

final class WarpMsg {

    static String color(String s) {
        if (s == null) {
            return null;
        }
        return MatrixColorAPI.process(s);
    }

    static void actionbar(Player p, String msg) {
        if (msg == null) {
            return;
        }
        // The colored text is parsed as legacy-formatted text into components and sent to the
        // action bar.
        p.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(TextComponent.fromLegacyText(color(msg))));
    }

    private WarpMsg() {}
}
