/*
 * Tells the ragdoll library how the local player's input is limited: being downed freezes movement
 * and, by config, hides the hands; attack and use defer to DownedClientEvents.blocksInteraction;
 * dragging scales look and jump. Every hook returns the neutral value for any other player.
 */
package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollified.api.PlayerControl;
import com.brarira.ragdollifiedpr.config.ReviveConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class DownedClientControl implements PlayerControl {
    /**
     * Look sensitivity while dragging drops to 45%.
     */
    private static final double DRAG_LOOK_SCALE = 0.45D;

    @Override
    public boolean hidesHands(Player player) {
        return isLocal(player)
                && ClientDownedState.localDownedEntityId() >= 0
                && ReviveConfig.hideHudWhenDowned();
    }

    @Override
    public boolean blocksAttack(Player player) {
        return isLocal(player)
                && DownedClientEvents.blocksInteraction(true);
    }

    @Override
    public boolean blocksUse(Player player) {
        return isLocal(player)
                && DownedClientEvents.blocksInteraction(false);
    }

    @Override
    public boolean freezesMovement(Player player) {
        return isLocal(player) && ClientDownedState.localDownedEntityId() >= 0;
    }

    @Override
    public double lookScale(Player player) {
        return isLocal(player) && ClientDownedState.localDraggingEntityId() >= 0
                ? DRAG_LOOK_SCALE : 1.0D;
    }

    @Override
    public double jumpScale(Player player) {
        return isLocal(player) && ClientDownedState.localDraggingEntityId() >= 0
                ? DownedClientEvents.DRAG_JUMP_SCALE : 1.0D;
    }

    private static boolean isLocal(Player player) {
        // Compares by reference with the client's own player; null or any other player gets
        // neutral values.
        return player != null && player == Minecraft.getInstance().player;
    }
}
