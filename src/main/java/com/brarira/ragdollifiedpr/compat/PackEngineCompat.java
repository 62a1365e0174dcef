package com.brarira.ragdollifiedpr.compat;

import com.brarira.ragdollifiedpr.AedChargeTracker;
import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.RagdollifiedPR;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Optional PackEngine hand-off for AED charging.
 *
 * The AED only asks whether the held item has a "charge" animation and, when it does, plays it
 * and learns how long it runs. The API is resolved by name, once, through reflection; when the
 * class is missing every animation call here is a no-op.
 */
public final class PackEngineCompat {

    private static final String API_CLASS = "com.brarira.packengine.api.PackEngineApi";
    private static final String CHARGE_ANIMATION = "charge";

    /**
     * Set even when the lookup fails, so a missing PackEngine is searched for only once per run.
     * After that, a non-null playAnimation is the success flag.
     */
    private static boolean resolved;
    private static Method hasAnimation;
    private static Method isBusy;
    private static Method playAnimation;

    private PackEngineCompat() {
    }

    /**
     * Plays the charge animation on the player's main hand and arms
     * {@link AedChargeTracker} with the animation's length in ticks.
     *
     * Does nothing when the item has no charge animation, when a charge is already loaded, or
     * when PackEngine reports the player as busy.
     */
    public static void playCharge(ServerPlayer player) {
        if (!resolve()) return;
        ItemStack held = player.getMainHandItem();
        // A failed call yields null, which fails the instanceof and counts as "no charge
        // animation".
        if (!(invoke(hasAnimation, held, CHARGE_ANIMATION) instanceof Boolean has) || !has) return;
        // An AED that already holds a charge is not charged again.
        if (AedState.isCharged(held)) return;
        // A failed isBusy call yields null and does not block the animation.
        if (invoke(isBusy, player) instanceof Boolean busy && busy) return;

        // A failed call, a non-number result, or a length of zero or less leaves the tracker
        // unarmed.
        if (invoke(playAnimation, player, InteractionHand.MAIN_HAND, CHARGE_ANIMATION) instanceof Number ticks) {
            if (ticks.intValue() > 0) AedChargeTracker.start(player, held, ticks.intValue());
        }
    }

    private static synchronized boolean resolve() {
        if (resolved) return playAnimation != null;
        // Marked before the lookup, so a failure is not retried.
        resolved = true;

        try {
            // Unlike the InteractAPI check, this form initializes the class.
            Class<?> api = Class.forName(API_CLASS);
            hasAnimation = api.getMethod("hasAnimation", ItemStack.class, String.class);
            isBusy = api.getMethod("isBusy", Player.class);
            playAnimation = api.getMethod("playAnimation", Player.class, InteractionHand.class, String.class);
            RagdollifiedPR.LOGGER.info("PackEngine found: the AED will play its charge animation");
            return true;
        } catch (ReflectiveOperationException e) {
            RagdollifiedPR.LOGGER.debug("PackEngine is absent, so the AED has no charge animation", e);
            hasAnimation = null;
            isBusy = null;
            playAnimation = null;
            return false;
        }
    }

    /**
     * The API methods are static, so the receiver is null. An exception thrown inside PackEngine
     * arrives as InvocationTargetException, gets logged, and returns null like a missing method.
     */
    private static Object invoke(Method method, Object... arguments) {
        try {
            return method.invoke(null, arguments);
        } catch (ReflectiveOperationException e) {
            RagdollifiedPR.LOGGER.debug("Could not call PackEngine method {}", method.getName(), e);
            return null;
        }
    }
}
