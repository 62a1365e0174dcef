/*
 * Handles the AED on the client. A key press asks the server to charge the held pack, using the
 * item sends the targeted entity to the server for a revive, and tooltips show the remaining uses
 * and the charge state.
 */
package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.network.DownedNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AedClientEvents {

    private AedClientEvents() {
    }

    public static void onClientTick() {
        boolean pressed = false;
        // Drains every queued click, so several presses within one tick send a single request.
        while (AedKeybinds.CHARGE_AED.consumeClick()) {
            pressed = true;
        }
        if (!pressed) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // Key presses are ignored while any screen is open.
        if (mc.gui.screen() != null) return;

        final ItemStack held = mc.player.getMainHandItem();
        // A charge request is sent only for an uncharged AED in the main hand.
        if (!AedState.isAed(held) || AedState.isCharged(held)) return;

        DownedNetwork.sendToServer(new DownedNetwork.ChargeAedPacket());
    }

    public static void onUseItem(final Level level, final ItemStack stack) {
        // Runs only on a client level and only for AED stacks.
        if (!level.isClientSide() || !AedState.isAed(stack)) return;

        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Nothing is sent when findHit finds no target.
        DownedClientEvents.findHit(mc).ifPresent(hit ->
                DownedNetwork.sendToServer(new DownedNetwork.AedRevivePacket(hit.entityId())));
    }

    public static void onTooltip(final ItemStack stack, final List<Component> tooltip) {
        if (!AedState.isAed(stack)) return;
        // Shows uses left over the maximum, for example 7 of 10.
        tooltip.add(Component.translatable("tooltip.ragdollifiedpr.aed_uses",
                        AedState.usesLeft(stack), stack.getMaxDamage())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(AedState.isCharged(stack) ? "tooltip.ragdollifiedpr.aed_charged"
                        : "tooltip.ragdollifiedpr.aed_discharged")
                .withStyle(AedState.isCharged(stack) ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
    }
}
