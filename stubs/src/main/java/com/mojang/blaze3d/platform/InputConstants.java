// Stand-in for blaze3d's InputConstants (not the real game): only what Vyvern calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        private final int value;

        private Key(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {}
}
