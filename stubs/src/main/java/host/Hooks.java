// Part of the stand-in host (not shipped with the mod): where the game calls into the loader, each loader's events in its own order, and the host's log.
package host;

import com.brarira.ragdollified.fabric.RagdollifiedFabricEvents;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Hooks {
    /** Everything the host printed, for tests to read. */
    public static final List<String> LOG = new ArrayList<>();
    static boolean fabric;

    private Hooks() {
    }

    public static void log(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    /** Posts a NeoForge event; true when it was not cancelled. */
    public static boolean post(Event event) {
        NeoForge.EVENT_BUS.post(event);
        return !(event instanceof ICancellableEvent c && c.isCanceled());
    }

    public static boolean incomingDamage(LivingEntity entity, DamageSource source, float amount) {
        return fabric ? ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount)
                : post(new LivingIncomingDamageEvent(entity, source, amount));
    }

    /** NeoForge's damage event sees the amount before absorption and may change it. */
    public static float damagePre(LivingEntity entity, DamageSource source, float amount) {
        if (fabric) return amount;
        LivingDamageEvent.Pre event = new LivingDamageEvent.Pre(entity, source, amount);
        NeoForge.EVENT_BUS.post(event);
        return event.getNewDamage();
    }

    public static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        return !fabric || ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(entity, source, amount);
    }

    public static boolean death(LivingEntity entity, DamageSource source) {
        if (fabric) {
            RagdollifiedFabricEvents.LIVING_DEATH.invoker().onDeath(entity, source);
            return true;
        }
        return post(new LivingDeathEvent(entity, source));
    }

    public static void died(LivingEntity entity, DamageSource source) {
        log(entity + " died (" + source.type().key().location().getPath() + ")");
    }

    /** The Fabric mixin on LivingEntity does this job under Fabric. */
    public static boolean heal(LivingEntity entity, float amount) {
        // Only cancellation is reported here, so an amount a NeoForge listener sets on
        // LivingHealEvent is dropped, whereas the game heals by the event's changed amount.
        return fabric || post(new LivingHealEvent(entity, amount));
    }

    public static boolean knockback(LivingEntity entity) {
        // Only cancellation is reported here, so any strength or direction a listener sets on
        // LivingKnockBackEvent is ignored, unlike the game, which applies the event's values.
        return fabric || post(new LivingKnockBackEvent(entity));
    }

    public static boolean changeTarget(Mob mob, LivingEntity target) {
        return fabric || post(new LivingChangeTargetEvent(mob, target));
    }

    public static void serverTickEnd(MinecraftServer server) {
        if (fabric) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        } else {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }
}
