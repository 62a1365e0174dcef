// Stand-in for the parent ragdoll mod's DragTarget (not shipped with the mod): where a drag pulls its grip, and how fast.
package com.brarira.ragdollified.api;

import net.minecraft.world.phys.Vec3;

public record DragTarget(Vec3 position, Vec3 facing, float responsiveness, float lift, float maxHorizontalSpeed,
                         float maxVerticalSpeed, float maxTurnRateDegrees) {
}
