// Stand-in for the parent ragdoll mod's RagdollHit (not shipped with the mod): the body part a ray hit.
package com.brarira.ragdollified.api;

import com.brarira.ragdollified.RagdollPart;
import net.minecraft.world.phys.Vec3;

public record RagdollHit(int entityId, RagdollPart part, Vec3 position) {
}
