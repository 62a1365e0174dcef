/*
 * Mod entrypoint: it runs common init, registers the heartbeat sound through a deferred register
 * on the mod bus, then hooks game events on NeoForge's bus into DownedManager, AedState,
 * AedChargeTracker and RagdollifiedPR. Damage passes through two stages: incoming damage may be
 * canceled outright at HIGHEST, then a LOWEST Pre-damage listener may replace the final amount.
 * Other listeners can cancel knockback, retargeting, healing and item use, while death, respawn,
 * login, logout and each server tick are forwarded. The TaCZ hooks come last, followed by client
 * wiring on a physical client only.
 */
package com.brarira.ragdollifiedpr.neoforge;

import com.brarira.ragdollifiedpr.AedChargeTracker;
import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.DownedManager;
import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.compat.TaczCompat;
import com.brarira.ragdollifiedpr.sound.ModSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("ragdollifiedpr")
public final class RagdollifiedPRNeoForge {

    public RagdollifiedPRNeoForge(IEventBus modBus, Dist dist) {
        // Common init runs before any sound or listener is registered.
        RagdollifiedPR.init();

        DeferredRegister<SoundEvent> sounds =
                DeferredRegister.create(Registries.SOUND_EVENT, "ragdollifiedpr");
        // HEARTBEAT holds the deferred entry; it is filled only after sounds.register(modBus)
        // hooks the register onto the mod bus, so that call must not be dropped.
        ModSounds.HEARTBEAT = sounds.register(
                ModSounds.HEARTBEAT_ID.getPath(), ModSounds::createHeartbeat);
        sounds.register(modBus);

        // Game events go on the global NeoForge bus; modBus is used here only for the sound
        // registry.
        IEventBus bus = NeoForge.EVENT_BUS;

        // Incoming damage is checked first, before armor and enchantments are applied.
        bus.addListener(EventPriority.HIGHEST, LivingIncomingDamageEvent.class, event -> {
            // A true result cancels the hit before it reaches the Pre-damage stage below.
            if (DownedManager.onIncomingDamage(event.getEntity(), event.getSource(), event.getAmount())) {
                event.setCanceled(true);
            }
        });
        // Runs last, on the damage left after armor, enchantments and effects.
        bus.addListener(EventPriority.LOWEST, LivingDamageEvent.Pre.class, event -> {
            float damage = event.getNewDamage();
            float mitigated = DownedManager.onMitigatedDamage(
                    event.getEntity(), event.getSource(), damage,
                    event.getEntity().getAbsorptionAmount());
            // The event is only rewritten when the amount changed; for example, 6.0 in and 6.0 out
            // leaves it as is, while 6.0 in and 0.0 out sets the damage to zero.
            if (mitigated != damage) {
                event.setNewDamage(mitigated);
            }
        });
        bus.addListener(EventPriority.HIGHEST, LivingKnockBackEvent.class, event -> {
            if (DownedManager.blocksKnockback(event.getEntity())) {
                event.setCanceled(true);
            }
        });
        bus.addListener(EventPriority.HIGHEST, LivingChangeTargetEvent.class, event -> {
            // The decision is made on the target about to be set, not on the mob that is choosing
            // it.
            if (DownedManager.refusesTarget(event.getNewAboutToBeSetTarget())) {
                event.setCanceled(true);
            }
        });
        bus.addListener(EventPriority.HIGHEST, LivingHealEvent.class, event -> {
            if (DownedManager.blocksHeal(event.getEntity())) {
                event.setCanceled(true);
            }
        });
        // LOWEST priority, and canceled events are not received, so onDeath runs only for deaths
        // that no other listener canceled.
        bus.addListener(EventPriority.LOWEST, LivingDeathEvent.class, event ->
                DownedManager.onDeath(event.getEntity()));
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, event ->
                DownedManager.onRespawn(event.getEntity()));
        // Canceling alone is not enough here; the FAIL result keeps the click from going on as a
        // normal item use.
        bus.addListener(EventPriority.HIGHEST, PlayerInteractEvent.RightClickItem.class, event -> {
            // Returns early, so a use that is not refused is left alone.
            if (!AedState.refusesUse(event.getEntity(), event.getLevel(),
                    event.getItemStack())) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        });
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event ->
                DownedManager.onLogin(event.getEntity()));
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            // Logout is forwarded to both DownedManager and AedState.
            DownedManager.onLogout(event.getEntity());
            AedState.onLogout(event.getEntity());
        });
        // Post fires after the server tick; the three hooks run in this fixed order every tick.
        bus.addListener(ServerTickEvent.Post.class, event -> {
            DownedManager.onServerTick(event.getServer());
            AedChargeTracker.onServerTick(event.getServer());
            RagdollifiedPR.onServerTick(event.getServer());
        });

        // reflectively optional: does nothing unless TaCZ is actually installed
        TaczCompat.register(bus);

        // modBus is handed over so the client side can register its key mapping.
        if (dist.isClient()) {
            RagdollifiedPRNeoForgeClient.init(modBus);
        }
    }
}
