// Stand-in for Minecraft's ChatFormatting (not shipped with the mod): the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, GREEN
}
