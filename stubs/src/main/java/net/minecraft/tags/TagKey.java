// Stand-in for Minecraft's TagKey (not shipped with the mod): a typed tag id.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> of(String path) {
        return new TagKey<>(Identifier.withDefaultNamespace(path));
    }
}
