// Stand-in for Minecraft's Mob (not shipped with the mod): a target and a brain; a new target goes through the loader's change-target hook.
package net.minecraft.world.entity;

import host.Hooks;
import java.util.UUID;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Brain<Mob> brain = new Brain<>();
    private LivingEntity target;

    public Mob(Level level, String name) {
        super(level, UUID.randomUUID(), name, -1);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity newTarget) {
        if (Hooks.changeTarget(this, newTarget)) {
            target = newTarget;
        }
    }

    public Brain<Mob> getBrain() {
        return brain;
    }
}
