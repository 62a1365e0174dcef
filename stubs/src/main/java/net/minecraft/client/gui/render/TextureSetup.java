// Stand-in for Minecraft's TextureSetup (not shipped with the mod).
package net.minecraft.client.gui.render;

public record TextureSetup(String name) {
    public static TextureSetup noTexture() {
        return new TextureSetup("none");
    }
}
