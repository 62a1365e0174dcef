/*
 * Sets up the client side. It registers the AED charge key, which defaults to R and sits in its
 * own category, then runs the shared client initialization. On each client tick it calls the AED,
 * downed and shared handlers in turn. It also watches item use and tooltips, and resets the downed
 * client state on disconnect.
 */
package com.brarira.ragdollifiedpr.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.client.AedClientEvents;
import com.brarira.ragdollifiedpr.client.AedKeybinds;
import com.brarira.ragdollifiedpr.client.DownedClientEvents;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionResult;

/** Client-side Fabric setup: registers the AED keybind and wires client events. */
public final class RagdollifiedPRFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The mapping returned by registration is stored in AedKeybinds.CHARGE_AED, so the client
        // handlers can read that field to check the key.
        AedKeybinds.CHARGE_AED = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                AedKeybinds.CHARGE_AED_NAME,
                AedKeybinds.CHARGE_AED_TYPE,
                InputConstants.KEY_R,
                KeyMapping.Category.register(AedKeybinds.CATEGORY_ID)));

        RagdollifiedPR.clientInit();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            AedClientEvents.onClientTick();
            DownedClientEvents.onClientTick();
            RagdollifiedPR.onClientTick();
        });

        // The callback always returns PASS, so the client only observes the use and never blocks
        // it; refusing a use is left to the server-side callback.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            AedClientEvents.onUseItem(level, player.getItemInHand(hand));
            return InteractionResult.PASS;
        });

        ItemTooltipCallback.EVENT.register(
                (stack, context, flag, lines) -> AedClientEvents.onTooltip(stack, lines));

        // Resetting here means a downed state from one session does not carry into the next
        // connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> DownedClientEvents.onLoggingOut());
    }
}
