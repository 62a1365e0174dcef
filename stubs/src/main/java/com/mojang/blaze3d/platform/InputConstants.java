// Stand-in for Mojang's InputConstants (not shipped with the mod).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_R = 82;
    public static final int KEY_SPACE = 32;

    public enum Type {
        KEYSYM, MOUSE
    }

    private InputConstants() {
    }
}
