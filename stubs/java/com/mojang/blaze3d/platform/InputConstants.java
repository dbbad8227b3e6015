// Stand-in for Minecraft 1.21.1's InputConstants: plain key codes, only what Sydaza calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_I = 73;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_LCONTROL = 341;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int keyCode) {
            return map.computeIfAbsent(keyCode, code -> new Key(
                    code == -1 ? "key.keyboard.unknown" : defaultPrefix + "." + keyName(this, code), this, code));
        }

        /**
         * Only letters and digits get the game's names here. Other keysyms get their number
         * instead, so 256 gives key.keyboard.256 where the game names it key.keyboard.escape.
         */
        private static String keyName(Type type, int code) {
            if (type == KEYSYM && code >= 65 && code <= 90) return String.valueOf((char) (code + 32));
            if (type == KEYSYM && code >= 48 && code <= 57) return String.valueOf((char) code);
            return String.valueOf(code);
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
