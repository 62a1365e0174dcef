package com.brarira.ragdollifiedpr.compat;

import com.brarira.ragdollifiedpr.client.ClientDownedState;
import com.brarira.ragdollifiedpr.config.ReviveConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side check for blocking TACZ gun fire while the local player is downed or dragging.
 */
public final class TaczClientCompat {

    private TaczClientCompat() {
    }

    /**
     * Whether {@code shooter} is the local player and the local client knows them to be
     * dragging a body, or downed while the server blocks knocked-out actions.
     */
    public static boolean blockedLocally(LivingEntity shooter) {
        // Only the local player is checked; every other shooter passes. A negative entity id means
        // not dragging or not downed.
        if (shooter != Minecraft.getInstance().player) return false;

        // Dragging always blocks the shot, regardless of config.
        if (ClientDownedState.localDraggingEntityId() >= 0) return true;

        // Downed blocks the shot only when the server's blockActionsWhileKnocked is on.
        return ClientDownedState.localDownedEntityId() >= 0
                && ReviveConfig.clientBlockActionsWhileKnocked();
    }
}
