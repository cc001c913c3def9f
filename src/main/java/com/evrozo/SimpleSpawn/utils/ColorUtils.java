package com.evrozo.SimpleSpawn.utils;

import net.matrixcreations.libraries.MatrixColorAPI;

/**
 * Turns "&" colour codes and "&#RRGGBB" hex colours into the form the server shows.
 */
public class ColorUtils {

    public static String translateColorCodes(String text) {
        return MatrixColorAPI.process(text);
    }
}
