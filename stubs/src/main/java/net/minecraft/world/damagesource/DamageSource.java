// Stand-in for Minecraft's DamageSource (not shipped with the mod): a kind, its tags and where it came from.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.Vec3;

public record DamageSource(DamageType type, Vec3 getSourcePosition) {
    public boolean is(ResourceKey<DamageType> key) {
        return type.key().equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }
}
