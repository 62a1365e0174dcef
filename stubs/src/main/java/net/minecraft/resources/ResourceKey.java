// Stand-in for Minecraft's ResourceKey (not shipped with the mod): a typed id.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
    public static <T> ResourceKey<T> of(String path) {
        return new ResourceKey<>(Identifier.withDefaultNamespace(path));
    }
}
