// Stand-in for Minecraft's RenderType (not shipped with the mod).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
