// Stand-in for the parent ragdoll mod's server API (not shipped with the mod): starts and stops player bodies.
package com.brarira.ragdollified.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class RagdollifiedServerApi {
    private RagdollifiedServerApi() {
    }

    public static void startPlayerRagdoll(ServerPlayer player, Vec3 position, float yaw, float pitch, Vec3 launch,
                                          Vec3 blastCentre, int lifetimeTicks) {
        Ragdolls.start(player.getId(), position, yaw, launch, blastCentre, lifetimeTicks);
    }

    public static void stopRagdoll(int entityId) {
        Ragdolls.remove(entityId);
    }
}
