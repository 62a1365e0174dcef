// Stand-in for the parent ragdoll mod's PlayerControl (not shipped with the mod): what an add-on may restrict for a player.
package com.brarira.ragdollified.api;

import net.minecraft.world.entity.player.Player;

public interface PlayerControl {
    default boolean blocksAttack(Player player) {
        return false;
    }

    default boolean blocksUse(Player player) {
        return false;
    }

    default double jumpScale(Player player) {
        return 1.0D;
    }

    default boolean hidesHands(Player player) {
        return false;
    }

    default boolean freezesMovement(Player player) {
        return false;
    }

    default double lookScale(Player player) {
        return 1.0D;
    }
}
