// Stand-in for Minecraft's DataComponentType (not shipped with the mod): a typed component key.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
