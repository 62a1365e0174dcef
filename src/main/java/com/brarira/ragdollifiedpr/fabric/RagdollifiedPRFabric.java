/*
 * Connects the shared mod logic to Fabric's server-side events. Initialization first runs the
 * common setup and registers the heartbeat sound. It then routes damage, death, respawn, item use,
 * join and leave events to DownedManager and AedState. At the end of every server tick it runs
 * DownedManager, AedChargeTracker and the shared tick, in that order.
 */
package com.brarira.ragdollifiedpr.fabric;

import com.brarira.ragdollified.fabric.RagdollifiedFabricEvents;
import com.brarira.ragdollifiedpr.AedChargeTracker;
import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.DownedManager;
import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;

/** Fabric entry point. */
public final class RagdollifiedPRFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        RagdollifiedPR.init();

        // The holder that registration returns is stored in ModSounds.HEARTBEAT, which stays unset
        // until this line runs, so anything that plays the heartbeat depends on initialization
        // having finished.
        ModSounds.HEARTBEAT = Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, ModSounds.HEARTBEAT_ID, ModSounds.createHeartbeat());

        // ALLOW_DAMAGE blocks the hit when the listener returns false, so the result is inverted:
        // a true from onIncomingDamage means the damage is swallowed.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((living, source, amount) -> !DownedManager.onIncomingDamage(living, source, amount));
        // ALLOW_DEATH fires when a hit turns out lethal, before a totem is used; a result of 0 downs
        // the player instead, so the death is cancelled.
        ServerLivingEntityEvents.ALLOW_DEATH.register((living, source, amount) ->
                DownedManager.onMitigatedDamage(living, source, amount, living.getAbsorptionAmount()) != 0.0F);
        // This event comes from the Ragdollified base mod; only the dying entity is forwarded, and
        // the damage source is dropped.
        RagdollifiedFabricEvents.LIVING_DEATH.register((entity, source) -> DownedManager.onDeath(entity));
        // Only the new player instance reaches onRespawn; the old instance and the alive flag are
        // ignored.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> DownedManager.onRespawn(newPlayer));
        // FAIL stops the item use outright, while PASS lets other callbacks and vanilla handling
        // carry on.
        UseItemCallback.EVENT.register((player, level, hand) ->
                AedState.refusesUse(player, level, player.getItemInHand(hand))
                        ? InteractionResult.FAIL : InteractionResult.PASS);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> DownedManager.onLogin(handler.player));
        // A leaving player is handed to both managers, downed state first and AED state second.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            DownedManager.onLogout(handler.player);
            AedState.onLogout(handler.player);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            DownedManager.onServerTick(server);
            AedChargeTracker.onServerTick(server);
            RagdollifiedPR.onServerTick(server);
        });
    }
}
