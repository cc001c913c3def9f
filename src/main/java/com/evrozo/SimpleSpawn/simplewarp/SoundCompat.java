/*
 * Turns a configured sound name into a Sound, or returns null when the name is unknown or when
 * Sound has no valueOf(String) method; that method is looked up once by reflection when the class
 * loads.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import java.lang.reflect.Method;

import org.bukkit.Sound;

final class SoundCompat {

    private static final Method VALUE_OF;

    static {
        Method m = null;
        try {
            m = Sound.class.getMethod("valueOf", String.class);
        } catch (NoSuchMethodException ignored) {}
        VALUE_OF = m;
    }

    static Sound resolve(String name) {
        if (VALUE_OF == null) {
            return null;
        }
        try {
            return (Sound) VALUE_OF.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    private SoundCompat() {}
}
