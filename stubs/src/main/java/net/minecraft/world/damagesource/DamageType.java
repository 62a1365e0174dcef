// Stand-in for Minecraft's DamageType (not shipped with the mod): a damage kind and its tags.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record DamageType(ResourceKey<DamageType> key, Set<TagKey<DamageType>> tags) {
}
