// Stand-in for Minecraft's Screen (not shipped with the mod): an open menu.
package net.minecraft.client.gui.screens;

public class Screen {
}
