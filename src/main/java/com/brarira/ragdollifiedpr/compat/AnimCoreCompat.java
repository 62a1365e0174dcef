package com.brarira.ragdollifiedpr.compat;

import com.brarira.animcore.api.AnimCoreApi;
import com.brarira.ragdollifiedpr.AedChargeTracker;
import com.brarira.ragdollifiedpr.AedState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * AnimCore integration: plays the held stack's "charge" animation and hands
 * the stack to {@link AedChargeTracker} for the animation's duration.
 */
public final class AnimCoreCompat {
    /**
     * The same id is both checked and played, so hasAnimation and playAnimation always look up one
     * animation name.
     */
    private static final String CHARGE_ANIMATION = "charge";

    private AnimCoreCompat() {}

    /** Plays charge on the main-hand stack and starts tracking it for the animation's length. */
    public static void playCharge(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        // Only play the charge animation if the stack has one.
        if (!AnimCoreApi.hasAnimation(held, CHARGE_ANIMATION)) return;
        // Don't play if already charged
        if (AedState.isCharged(held)) return;
        // Don't play on top of another animation
        if (AnimCoreApi.isBusy(player)) return;
        // Play the animation on the main hand.
        int ticks = AnimCoreApi.playAnimation(player, InteractionHand.MAIN_HAND, CHARGE_ANIMATION);
        // Zero or negative ticks means nothing was played, so the tracker is never started without
        // a positive duration.
        if (ticks > 0) {
            AedChargeTracker.start(player, held, ticks);
        }
    }
}
