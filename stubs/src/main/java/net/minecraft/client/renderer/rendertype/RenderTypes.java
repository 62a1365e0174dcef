// Stand-in for Minecraft's RenderTypes (not shipped with the mod): refuses a texture that is not on the class path.
package net.minecraft.client.renderer.rendertype;

import host.Resources;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        Resources.require("assets/" + texture.getNamespace() + "/" + texture.getPath());
        return new RenderType("entity_translucent_emissive", texture);
    }
}
