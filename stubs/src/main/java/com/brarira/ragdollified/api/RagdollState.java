// Stand-in for the parent ragdoll mod's RagdollState (not shipped with the mod): where a body's parts are.
package com.brarira.ragdollified.api;

import com.brarira.ragdollified.RagdollPart;
import java.util.Map;
import net.minecraft.world.phys.Vec3;

public record RagdollState(Map<RagdollPart, Vec3> partPositions) {
    public Vec3 torsoPosition() {
        return partPositions.get(RagdollPart.TORSO);
    }
}
