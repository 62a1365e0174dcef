// Stand-in for Minecraft's Gui (not shipped with the mod): the open screen, if any.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
