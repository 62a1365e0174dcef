// Stand-in for Fabric API's ServerLivingEntityEvents (not shipped with the mod): only the members the mod calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (entity, source, amount) -> {
        for (AllowDamage l : ls) {
            if (!l.allowDamage(entity, source, amount)) return false;
        }
        return true;
    });

    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (entity, damageSource, damageAmount) -> {
        for (AllowDeath l : ls) {
            if (!l.allowDeath(entity, damageSource, damageAmount)) return false;
        }
        return true;
    });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
    }
}
