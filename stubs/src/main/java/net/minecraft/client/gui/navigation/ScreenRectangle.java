// Stand-in for Minecraft's ScreenRectangle (not shipped with the mod).
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int x, int y, int width, int height) {
}
