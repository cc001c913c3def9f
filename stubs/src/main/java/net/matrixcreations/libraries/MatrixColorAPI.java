// Stand-in for the MatrixColorAPI library, which no registry here serves: colour codes to the § form.
package net.matrixcreations.libraries;

import java.util.regex.Pattern;

public final class MatrixColorAPI {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private MatrixColorAPI() {}

    /** "&c" becomes "§c", and "&#RRGGBB" becomes "§x§R§R§G§G§B§B". */
    public static String process(String text) {
        String hex = HEX.matcher(text).replaceAll(match -> "§x" + match.group(1).replaceAll("(.)", "§$1"));
        return hex.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
