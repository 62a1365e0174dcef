// Stand-in for Minecraft's DamageTypes (not shipped with the mod): the kinds the host deals.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = ResourceKey.of("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = ResourceKey.of("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = ResourceKey.of("out_of_world");
    public static final ResourceKey<DamageType> MOB_ATTACK = ResourceKey.of("mob_attack");
    public static final ResourceKey<DamageType> EXPLOSION = ResourceKey.of("explosion");

    private DamageTypes() {
    }
}
