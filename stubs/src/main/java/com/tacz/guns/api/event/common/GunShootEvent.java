// Stand-in for TaCZ's GunShootEvent (not shipped with the mod): only the members the mod calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class GunShootEvent extends Event implements ICancellableEvent {
    private final LivingEntity shooter;

    public GunShootEvent(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
