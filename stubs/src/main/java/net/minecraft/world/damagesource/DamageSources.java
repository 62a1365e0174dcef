// Stand-in for Minecraft's DamageSources (not shipped with the mod): builds the sources the host deals by kind name.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.Vec3;

public final class DamageSources {
    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** generic, mob, explosion, void or kill. */
    public static DamageSource of(String kind, Vec3 at) {
        return switch (kind) {
            case "mob" -> source(DamageTypes.MOB_ATTACK, at);
            case "explosion" -> source(DamageTypes.EXPLOSION, at, DamageTypeTags.IS_EXPLOSION);
            case "void" -> source(DamageTypes.FELL_OUT_OF_WORLD, null, DamageTypeTags.BYPASSES_INVULNERABILITY);
            case "kill" -> new DamageSources().genericKill();
            default -> source(DamageTypes.GENERIC, null);
        };
    }

    @SafeVarargs
    private static DamageSource source(ResourceKey<DamageType> key, Vec3 at, TagKey<DamageType>... tags) {
        return new DamageSource(new DamageType(key, Set.of(tags)), at);
    }
}
