/*
 * Applies downed-state rules through the player control hooks. DownedManager decides whether
 * attack and use are blocked, and jumps are scaled by DRAG_JUMP_SCALE while the player is towing.
 * These rules apply only to server-side players; any other player is never blocked and keeps a
 * jump scale of 1.0.
 */
package com.brarira.ragdollifiedpr;

import com.brarira.ragdollified.api.PlayerControl;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class DownedControl implements PlayerControl {

    @Override
    public boolean blocksAttack(final Player player) {
        return player instanceof ServerPlayer && DownedManager.blocksInteraction(player);
    }

    @Override
    public boolean blocksUse(final Player player) {
        return player instanceof ServerPlayer && DownedManager.blocksInteraction(player);
    }

    @Override
    public double jumpScale(final Player player) {
        return player instanceof ServerPlayer && DownedManager.isTowing(player) ? DownedManager.DRAG_JUMP_SCALE : 1.0D;
    }
}
