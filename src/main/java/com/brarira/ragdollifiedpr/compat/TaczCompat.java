/*
 * When the TaCZ mod is loaded, each of its gun action events that can be found by name gets one
 * listener, which cancels the action if the shooter's hands are blocked. The listener reads the
 * shooter reflectively, trying getShooter and then getEntity. On the server, only a ServerPlayer
 * is checked against DownedManager. On a client-side level, TaczClientCompat is asked only when
 * the process is a physical client. Events that are not cancellable, or whose shooter is not a
 * LivingEntity, pass through untouched.
 */
package com.brarira.ragdollifiedpr.compat;

import com.brarira.ragdollifiedpr.DownedManager;
import com.brarira.ragdollifiedpr.RagdollifiedPR;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

public final class TaczCompat {

    /**
     * If this mod id is not loaded, register returns before any class lookup.
     */
    private static final String TACZ_MODID = "tacz";

    // Gun events looked up by name, so TaCZ stays an optional dependency.
    private static final String[] GUN_EVENTS = {
            "com.tacz.guns.api.event.common.GunShootEvent",
            "com.tacz.guns.api.event.common.GunFireEvent",
            "com.tacz.guns.api.event.common.GunMeleeEvent",
            "com.tacz.guns.api.event.common.GunReloadEvent",
            "com.tacz.guns.api.event.common.GunFireSelectEvent"
    };

    /**
     * Tried in order; the first accessor that returns an Entity wins.
     */
    private static final String[] SHOOTER_ACCESSORS = {"getShooter", "getEntity"};

    private TaczCompat() {}

    public static void register(IEventBus gameBus) {
        if (!ModList.get().isLoaded(TACZ_MODID)) return;
        // Counts the classes that actually bound, and is only used to decide whether the info line
        // is logged.
        int bound = 0;
        for (String name : GUN_EVENTS) {
            try {
                // asSubclass throws ClassCastException for a class that is not an Event; like a
                // missing class, it is logged at debug level and skipped, so one absent event
                // never stops the rest from binding.
                bind(gameBus, Class.forName(name).asSubclass(Event.class));
                bound++;
            } catch (ClassNotFoundException | ClassCastException e) {
                RagdollifiedPR.LOGGER.debug("TaCZ event {} is not present on this build", name, e);
            }
        }
        if (bound > 0) {
            RagdollifiedPR.LOGGER.info("TaCZ detected: gun actions will respect the downed state.");
        }
    }

    private static <T extends Event> void bind(IEventBus gameBus, Class<T> eventClass) {
        // HIGHEST runs this before normal listeners, and false means it is never called for an
        // event that is already canceled.
        gameBus.addListener(EventPriority.HIGHEST, false, eventClass, TaczCompat::onGunAction);
    }

    private static void onGunAction(Event event) {
        if (!(event instanceof ICancellableEvent cancellable)) return;
        Entity shooter = shooterOf(event);
        // A null from shooterOf also fails this check, so the action goes ahead.
        if (!(shooter instanceof LivingEntity living)) return;
        if (blocked(living)) cancellable.setCanceled(true);
    }

    private static boolean blocked(LivingEntity shooter) {
        // Server side: mobs and non-player entities are never blocked.
        if (!shooter.level().isClientSide()) {
            return shooter instanceof ServerPlayer player
                    && DownedManager.handsBlocked(player.getUUID());
        }
        // On the client side, only a physical client checks its local downed state.
        return FMLEnvironment.getDist().isClient()
                && TaczClientCompat.blockedLocally(shooter);
    }

    private static Entity shooterOf(Event event) {
        for (String accessor : SHOOTER_ACCESSORS) {
            try {
                // getMethod sees only public methods, inherited ones included; a missing method,
                // access failure or exception inside the call is swallowed, and the next accessor
                // is tried.
                Method method = event.getClass().getMethod(accessor);
                if (method.invoke(event) instanceof Entity entity) return entity;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Reached when neither accessor exists or neither returns an Entity; the caller then lets
        // the event through.
        RagdollifiedPR.LOGGER.debug("Could not read the shooter off TaCZ event {}",
                event.getClass().getName());
        return null;
    }
}
