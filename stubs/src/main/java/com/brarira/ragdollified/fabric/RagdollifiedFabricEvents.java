// Stand-in for the parent ragdoll mod's Fabric events (not shipped with the mod): fired on a living entity's death under Fabric.
package com.brarira.ragdollified.fabric;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class RagdollifiedFabricEvents {
    public static final Event<LivingDeath> LIVING_DEATH = new Event<>(ls -> (entity, source) -> ls.forEach(l -> l.onDeath(entity, source)));

    private RagdollifiedFabricEvents() {
    }

    @FunctionalInterface
    public interface LivingDeath {
        void onDeath(LivingEntity entity, DamageSource source);
    }
}
