// Stand-in for Minecraft's DamageTypeTags (not shipped with the mod): the tags the mod checks.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.of("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_EXPLOSION = TagKey.of("is_explosion");

    private DamageTypeTags() {
    }
}
