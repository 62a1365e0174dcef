/*
 * Hooks the mod into Forge when the mod is constructed. Setup work and sound registration go on
 * the mod bus, and gameplay hooks go on the global event bus. Most gameplay handlers ask
 * DownedManager or AedState a yes/no question and cancel the event when the answer is true, so the
 * state they act on lives in those classes. Server ticks drive three tickers in a fixed order.
 * TaCZ compatibility and client-only registration come last, behind a mod-presence check and a
 * physical-side check.
 */
package com.brarira.ragdollifiedpr.forge;

import com.brarira.ragdollifiedpr.AedChargeTracker;
import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.DownedManager;
import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.compat.TaczCompat;
import com.brarira.ragdollifiedpr.sound.ModSounds;

import net.minecraft.world.InteractionResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("ragdollifiedpr")
public final class RagdollifiedPRForge {
    /**
     * Mod id that ModList is asked about before any TaCZ compat class is touched.
     */
    private static final String TACZ_MODID = "tacz";

    public RagdollifiedPRForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // enqueueWork defers init until after parallel setup and runs it on the main thread, so
        // init never runs on a setup worker thread.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(RagdollifiedPR::init));

        var sounds = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ragdollifiedpr");
        // The deferred entry and the HEARTBEAT handle must exist before the register is attached
        // to the mod bus below, because entries added after the registry event fires are not
        // registered.
        ModSounds.HEARTBEAT = sounds.register(
                ModSounds.HEARTBEAT_ID.m_135815_(), ModSounds::createHeartbeat);
        sounds.register(modBus);

        IEventBus bus = MinecraftForge.EVENT_BUS;

        // Runs first so the downed state can cancel the hit outright; the post-armor
        // amount is adjusted later in LOWEST.
        bus.addListener(EventPriority.HIGHEST, (LivingHurtEvent event) -> {
            if (DownedManager.onIncomingDamage(event.getEntity(), event.getSource(), event.getAmount())) {
                event.setCanceled(true);
            }
        });

        // LOWEST priority means this handler sees the amount after armor and every higher-priority
        // listener have changed it. setAmount is called only when the manager returns a different
        // value.
        bus.addListener(EventPriority.LOWEST, (LivingDamageEvent event) -> {
            float amount = event.getAmount();
            float next = DownedManager.onMitigatedDamage(event.getEntity(), event.getSource(), amount, 0.0F);
            if (next != amount) event.setAmount(next);
        });

        bus.addListener(EventPriority.HIGHEST, (LivingKnockBackEvent event) -> {
            if (DownedManager.blocksKnockback(event.getEntity())) event.setCanceled(true);
        });

        // This keeps a mob from switching its target to any entity the manager refuses.
        bus.addListener(EventPriority.HIGHEST, (LivingChangeTargetEvent event) -> {
            if (DownedManager.refusesTarget(event.getNewTarget())) event.setCanceled(true);
        });

        bus.addListener(EventPriority.HIGHEST, (LivingHealEvent event) -> {
            if (DownedManager.blocksHeal(event.getEntity())) event.setCanceled(true);
        });

        // With LOWEST priority and no receiveCanceled flag, onDeath runs only for deaths that no
        // earlier listener cancelled.
        bus.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> DownedManager.onDeath(event.getEntity()));
        bus.addListener((PlayerEvent.PlayerRespawnEvent event) -> DownedManager.onRespawn(event.getEntity()));

        bus.addListener(EventPriority.HIGHEST, (PlayerInteractEvent.RightClickItem event) -> {
            if (!AedState.refusesUse(event.getEntity(), event.getLevel(), event.getItemStack())) return;
            // The cancel stops the item use, and the FAIL result is what the interaction caller
            // receives instead of the default.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        });

        bus.addListener((PlayerEvent.PlayerLoggedInEvent event) -> DownedManager.onLogin(event.getEntity()));
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Both DownedManager and AedState drop their per-player state on logout.
            DownedManager.onLogout(event.getEntity());
            AedState.onLogout(event.getEntity());
        });

        bus.addListener((TickEvent.ServerTickEvent event) -> {
            // ServerTickEvent fires in both START and END phases, so this filter makes each
            // tracker run once per tick, after the world has updated. DownedManager runs first,
            // then AedChargeTracker, then RagdollifiedPR.
            if (event.phase != TickEvent.Phase.END) return;
            DownedManager.onServerTick(event.getServer());
            AedChargeTracker.onServerTick(event.getServer());
            RagdollifiedPR.onServerTick(event.getServer());
        });

        // FMLEnvironment.dist is the physical side, so a client running its own integrated server
        // also takes the client path.
        boolean client = FMLEnvironment.dist == Dist.CLIENT;

        // Compat classes are only touched once TaCZ is known to be loaded, on each side separately.
        if (ModList.get().isLoaded(TACZ_MODID)) {
            TaczCompat.register();
            // Client compat is registered before RagdollifiedPRForgeClient.init runs below.
            if (client) RagdollifiedPRForgeClient.registerTaczCompat();
            RagdollifiedPR.LOGGER.info("TaCZ detected: gun actions will respect the downed state.");
        }

        if (client) {
            RagdollifiedPRForgeClient.init(modBus);
        }
    }
}
