/*
 * Keeps the client's view of downed bodies, drags and the revive and knocked-health readouts, fed
 * by the DownedNetwork packet handlers. State packets create or retire entries keyed by entity id,
 * hide or unhide the entity, and remove or keep its ragdoll. Per-tick methods then pick up
 * ragdolls, keep them persistent and the camera attached, unhide revived entities, and expire
 * readouts that stop being refreshed. Rendering and input code read the results through the query
 * methods, and clear() tears the state down.
 */
package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.CameraAttachment;
import com.brarira.ragdollified.api.CameraOptions;
import com.brarira.ragdollified.api.RagdollHandle;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedpr.config.ReviveConfig;
import com.brarira.ragdollifiedpr.network.DownedNetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClientDownedState {
    /**
     * Timer snapshot: elapsedTicks is the server's count as of clientSyncTick (client game time);
     * unless timerPaused, localDownedProgress adds the ticks passed since that sync.
     */
    public record Entry(UUID owner, int durationTicks, int elapsedTicks, long clientSyncTick, boolean timerPaused) {
        Entry withTimer(int elapsed, long tick, boolean paused) {
            return new Entry(owner, durationTicks, elapsed, tick, paused);
        }
    }

    /**
     * Facing is kept horizontal, since the drag packet handler sets its y to 0.
     */
    public record Drag(UUID dragger, int part, Vec3 facing) {}

    /**
     * Keyed by the body's entity id; retireOtherBodiesOf, run on every state packet, keeps at most
     * one entry per owner.
     */
    private static final Map<Integer, Entry> DOWNED = new ConcurrentHashMap<>();
    private static final Map<Integer, Drag> DRAGS = new ConcurrentHashMap<>();
    /**
     * Ragdoll handles this class has marked persistent; a downed id without one is still waiting
     * for ensureRagdolls to find its ragdoll.
     */
    private static final Map<Integer, RagdollHandle> HANDLES = new ConcurrentHashMap<>();
    // Revived entities stay hidden until they reach their destination or the reveal expires.
    private static final Map<Integer, PendingReveal> PENDING_REVEALS = new ConcurrentHashMap<>();
    /**
     * Cached attachment, rebuilt by attachCamera when cameraAvoidsBlocks no longer matches the
     * config.
     */
    private static volatile CameraAttachment cameraAttachment;
    private static volatile boolean cameraAvoidsBlocks;
    /**
     * -1 means no readout; progress is kept within 0 to 1.
     */
    private static volatile int reviveEntityId = -1;
    private static volatile float reviveProgress;
    /**
     * Reset by each setReviveProgress; once it reaches REVIVE_STALE_TICKS (20) without an update,
     * the readout clears.
     */
    private static int reviveStaleTicks;
    private static final int REVIVE_STALE_TICKS = 20;

    private static volatile int beingRevivedEntityId = -1;
    private static volatile float beingRevivedProgress;
    private static int beingRevivedStaleTicks;

    /**
     * -1 and Long.MIN_VALUE mean no readout; clearKnockedHealth restores them.
     */
    private static volatile int knockedHealthEntityId = -1;
    private static volatile float knockedHealth = -1f;
    private static volatile float knockedHealthMax = -1f;
    private static volatile float knockedHealthGhost = -1f;
    private static volatile long knockedHealthHitTick = Long.MIN_VALUE;

    private record PendingReveal(Vec3 destination, long expiresAt) {}

    private ClientDownedState() {}

    /**
     * Drops tracking and makes the body non-persistent; while the id is still in DOWNED, the next
     * ensureRagdolls pass takes the handle back and marks it persistent again.
     */
    public static void releaseForTakeover(int entityId) {
        HANDLES.remove(entityId);
        RagdollifiedApi.getHandle(entityId).ifPresent(handle -> handle.setPersistent(false));
    }

    /**
     * STARTED records a fresh entry; any other state acts only on bodies this class knows, then
     * branches on REVIVED, ENDED and the rest.
     */
    public static void handle(DownedNetwork.DownedStatePacket packet) {
        // Only one body per owner.
        retireOtherBodiesOf(packet.owner(), packet.entityId());
        if (packet.state() == DownedNetwork.DownedState.STARTED) {
            Minecraft mc = Minecraft.getInstance();
            // Without a level the sync tick is 0, which the next TimerStatePacket replaces.
            long tick = mc.level == null ? 0L : mc.level.getGameTime();
            DOWNED.put(packet.entityId(), new Entry(packet.owner(), packet.durationTicks(), 0, tick, false));
            // Forget any old handle and a pending reveal from an earlier revive, so ensureRagdolls
            // takes the new ragdoll and the reveal cannot unhide the downed entity.
            HANDLES.remove(packet.entityId());
            PENDING_REVEALS.remove(packet.entityId());
            RagdollifiedApi.setEntityHidden(packet.entityId(), true);
            return;
        }

        // Ignores end packets for ids never downed or already retired, such as a repeated packet.
        if (!DOWNED.containsKey(packet.entityId()) && !HANDLES.containsKey(packet.entityId())) {
            return;
        }

        DOWNED.remove(packet.entityId());
        DRAGS.remove(packet.entityId());
        DragDriver.stop(packet.entityId());
        forgetOwnReadouts(packet.entityId());
        if (reviveEntityId == packet.entityId()) {
            reviveEntityId = -1;
            reviveProgress = 0f;
        }
        RagdollHandle handle = HANDLES.remove(packet.entityId());

        // REVIVED removes the ragdoll but keeps the entity hidden until tickPendingReveals sees it
        // within 1.5 blocks of the packet position or 100 ticks pass, e.g. received at game time
        // 5000, revealed by 5100 at the latest.
        if (packet.state() == DownedNetwork.DownedState.REVIVED) {
            RagdollifiedApi.detachCamera(packet.entityId());
            RagdollifiedApi.remove(packet.entityId());
            RagdollifiedApi.setEntityHidden(packet.entityId(), true);
            Minecraft mc = Minecraft.getInstance();
            long expiry = mc.level == null ? 0L : mc.level.getGameTime() + 100L;
            PENDING_REVEALS.put(packet.entityId(), new PendingReveal(new Vec3(packet.x(), packet.y(), packet.z()), expiry));
            return;
        }

        // ENDED keeps the body and the hidden state, only restarting its death lifetime; if no
        // body exists it falls through and unhides the entity.
        if (packet.state() == DownedNetwork.DownedState.ENDED) {
            // Drop the camera before restarting the body's death lifetime.
            RagdollifiedApi.detachCamera(packet.entityId());
            RagdollHandle body = handle != null ? handle : RagdollifiedApi.getHandle(packet.entityId()).orElse(null);
            if (body != null) {
                body.restartDeathLifetime();
                return;
            }
        } else if (handle != null) {
            handle.remove();
        } else {
            RagdollifiedApi.detachCamera(packet.entityId());
            RagdollifiedApi.remove(packet.entityId());
        }
        // Reached by every non-REVIVED state except an ENDED one that found a body.
        RagdollifiedApi.setEntityHidden(packet.entityId(), false);
    }

    /**
     * Fully retires every other body of the same owner: entries, drags, readouts and ragdoll are
     * removed and the entity unhidden. It iterates a copy so the removals cannot disturb the loop.
     */
    private static void retireOtherBodiesOf(UUID owner, int keepEntityId) {
        for (Map.Entry<Integer, Entry> entry : Map.copyOf(DOWNED).entrySet()) {
            int id = entry.getKey();
            if (id == keepEntityId || !entry.getValue().owner().equals(owner)) {
                continue;
            }
            DOWNED.remove(id);
            DRAGS.remove(id);
            DragDriver.stop(id);
            PENDING_REVEALS.remove(id);
            forgetOwnReadouts(id);
            if (reviveEntityId == id) {
                reviveEntityId = -1;
                reviveProgress = 0f;
            }
            RagdollHandle handle = HANDLES.remove(id);
            RagdollifiedApi.detachCamera(id);
            if (handle != null) {
                handle.remove();
            } else {
                RagdollifiedApi.remove(id);
            }
            RagdollifiedApi.setEntityHidden(id, false);
        }
    }

    /**
     * A dragging packet replaces any earlier drag of the same body; a release also stops
     * DragDriver for it.
     */
    public static void handle(DownedNetwork.DragStatePacket packet) {
        if (packet.dragging()) {
            DRAGS.put(packet.entityId(), new Drag(
                    packet.dragger(), packet.part(), new Vec3(packet.facingX(), 0.0, packet.facingZ())));
        } else {
            DRAGS.remove(packet.entityId());
            DragDriver.stop(packet.entityId());
        }
    }

    /**
     * Resyncs elapsed time and pause state, stamped with the current client game time; ignored for
     * unknown ids or when no level exists.
     */
    public static void handle(DownedNetwork.TimerStatePacket packet) {
        Entry entry = DOWNED.get(packet.entityId());
        Minecraft mc = Minecraft.getInstance();
        if (entry == null || mc.level == null) {
            return;
        }
        DOWNED.put(packet.entityId(), entry.withTimer(
                packet.elapsedTicks(), mc.level.getGameTime(), packet.paused()));
    }

    /**
     * Collects every body owned by the respawned player, plus formerEntityId when it is not
     * negative. With releaseRagdoll the entity is unhidden and its body made non-persistent;
     * without it only tracking is dropped, and an entity that still has a ragdoll stays hidden.
     */
    public static void handleRespawnCleanup(UUID owner, int formerEntityId, boolean releaseRagdoll) {
        Set<Integer> affectedIds = new HashSet<>();
        for (Map.Entry<Integer, Entry> entry : Map.copyOf(DOWNED).entrySet()) {
            if (!entry.getValue().owner().equals(owner)) continue;
            affectedIds.add(entry.getKey());
        }
        if (formerEntityId >= 0) {
            affectedIds.add(formerEntityId);
        }

        for (int id : affectedIds) {
            DOWNED.remove(id);
            DRAGS.remove(id);
            DragDriver.stop(id);
            PENDING_REVEALS.remove(id);
            forgetOwnReadouts(id);
            RagdollifiedApi.detachCamera(id);
            // Unhide only when releasing, or when no ragdoll exists to stand in for the entity.
            if (releaseRagdoll || !RagdollifiedApi.hasRagdoll(id)) {
                RagdollifiedApi.setEntityHidden(id, false);
            }

            RagdollHandle handle = HANDLES.remove(id);
            if (!releaseRagdoll) {
                continue;
            }

            RagdollHandle body = handle != null ? handle : RagdollifiedApi.getHandle(id).orElse(null);
            if (body != null) {
                // Let the released body be torn down normally.
                body.setPersistent(false);
            }
        }

        // Also ends drags the respawned player was doing; the two-argument remove skips an entry
        // that changed since the copy.
        for (Map.Entry<Integer, Drag> entry : Map.copyOf(DRAGS).entrySet()) {
            if (entry.getValue().dragger().equals(owner) && DRAGS.remove(entry.getKey(), entry.getValue())) {
                DragDriver.stop(entry.getKey());
            }
        }

        // The player's own entity, which may have a new id, is unhidden.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            Player player = mc.level.getPlayerByUUID(owner);
            if (player != null) {
                RagdollifiedApi.setEntityHidden(player.getId(), false);
            }
        }

        // For another player, the local revive readout is cleared only if it targeted that
        // player's former body.
        if (mc.player != null && mc.player.getUUID().equals(owner)) {
            // The local player respawned: release the camera and any revive readout.
            RagdollifiedApi.detachCamera();
            reviveEntityId = -1;
            reviveProgress = 0f;
        } else if (reviveEntityId == formerEntityId) {
            reviveEntityId = -1;
            reviveProgress = 0f;
        }
    }

    public static boolean isDowned(int entityId) {
        return DOWNED.containsKey(entityId);
    }

    /**
     * Live view of the concurrent map, not a copy.
     */
    public static Iterable<Map.Entry<Integer, Entry>> downed() {
        return DOWNED.entrySet();
    }

    public static Entry get(int entityId) {
        return DOWNED.get(entityId);
    }

    public static Drag drag(int entityId) {
        return DRAGS.get(entityId);
    }

    public static void clearDrag(int entityId) {
        if (DRAGS.remove(entityId) != null) {
            DragDriver.stop(entityId);
        }
    }

    public static Iterable<Map.Entry<Integer, Drag>> drags() {
        return DRAGS.entrySet();
    }

    /**
     * Returns the first match in the map's unspecified order, or -1 with no local player or no
     * drag.
     */
    public static int localDraggingEntityId() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1;
        UUID playerId = mc.player.getUUID();
        for (Map.Entry<Integer, Drag> entry : DRAGS.entrySet()) {
            if (entry.getValue().dragger().equals(playerId)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static int localDraggingPart() {
        Drag drag = DRAGS.get(localDraggingEntityId());
        return drag == null ? -1 : drag.part();
    }

    public static int localDownedEntityId() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1;
        UUID playerId = mc.player.getUUID();
        for (Map.Entry<Integer, Entry> entry : DOWNED.entrySet()) {
            if (entry.getValue().owner().equals(playerId)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static boolean isLocalDownedOwner(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        Entry entry = DOWNED.get(entityId);
        return entry != null && mc.player != null && entry.owner().equals(mc.player.getUUID());
    }

    /**
     * Example: duration 600, elapsed 100 synced at tick 1000, now 1150 and not paused gives
     * 250/600 ≈ 0.42; paused gives 100/600 ≈ 0.17. A duration of zero or less yields 0.
     */
    public static float localDownedProgress() {
        Entry entry = DOWNED.get(localDownedEntityId());
        Minecraft mc = Minecraft.getInstance();
        if (entry == null || mc.level == null || entry.durationTicks() <= 0) {
            return 0f;
        }
        long elapsed = entry.elapsedTicks() + (entry.timerPaused()
                ? 0L : mc.level.getGameTime() - entry.clientSyncTick());
        return Math.max(0f, Math.min(1f, (float) elapsed / entry.durationTicks()));
    }

    /**
     * An entity counts as arrived within 1.5 blocks (2.25 squared); one that is not loaded waits
     * for expiry. The two-argument remove keeps a newer reveal for the same id from being dropped
     * by this pass.
     */
    public static void tickPendingReveals() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        for (Map.Entry<Integer, PendingReveal> entry : Map.copyOf(PENDING_REVEALS).entrySet()) {
            int id = entry.getKey();
            PendingReveal reveal = entry.getValue();
            Entity entity = mc.level.getEntity(id);
            boolean arrived = entity != null && entity.position().distanceToSqr(reveal.destination()) <= 2.25D;
            if (!arrived && now < reveal.expiresAt()) continue;
            if (PENDING_REVEALS.remove(id, reveal)) {
                RagdollifiedApi.setEntityHidden(id, false);
            }
        }
    }

    /**
     * For each downed id, drops a handle the library no longer has, takes up a newly found ragdoll
     * as persistent and keeps the entity hidden, and attaches the camera only to the local
     * player's own body. Ids with no ragdoll yet are retried on later passes.
     */
    public static void ensureRagdolls() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        for (Map.Entry<Integer, Entry> downed : DOWNED.entrySet()) {
            int id = downed.getKey();
            RagdollHandle handle = HANDLES.get(id);
            if (handle != null && RagdollifiedApi.getHandle(id).isEmpty()) {
                HANDLES.remove(id);
                handle = null;
            }
            if (handle == null) {
                handle = RagdollifiedApi.getHandle(id).orElse(null);
                if (handle != null) {
                    handle.setPersistent(true);
                    RagdollifiedApi.setEntityHidden(id, true);
                    HANDLES.put(id, handle);
                }
            }
            if (handle != null && downed.getValue().owner().equals(mc.player.getUUID())) {
                attachCamera(handle);
            }
        }
    }

    private static void attachCamera(RagdollHandle handle) {
        boolean avoidBlocks = ReviveConfig.cameraAvoidBlocks();
        CameraAttachment attachment = cameraAttachment;
        // Rebuild the attachment only when the config changes.
        if (attachment == null || cameraAvoidsBlocks != avoidBlocks) {
            attachment = new CameraAttachment(RagdollPart.HEAD, new CameraOptions(true, avoidBlocks));
            cameraAttachment = attachment;
            cameraAvoidsBlocks = avoidBlocks;
        }
        // Reattached every tick so the camera returns after anything swaps it away.
        handle.attachCamera(attachment);
    }

    /**
     * Each call restarts the staleness count, so the readout stays only while updates keep coming.
     */
    public static void setReviveProgress(int id, float progress) {
        reviveEntityId = id;
        reviveProgress = Math.max(0f, Math.min(1f, progress));
        reviveStaleTicks = 0;
    }

    /**
     * Counts 1 to 20 after the last update and clears on the twentieth tick.
     */
    public static void tickReviveProgress() {
        if (reviveEntityId < 0) return;
        if (++reviveStaleTicks < REVIVE_STALE_TICKS) return;
        reviveEntityId = -1;
        reviveProgress = 0f;
    }

    public static int reviveEntityId() {
        return reviveEntityId;
    }

    public static float reviveProgress() {
        return reviveProgress;
    }

    /**
     * Same staleness rule as the revive readout, sharing REVIVE_STALE_TICKS.
     */
    public static void setBeingRevived(int id, float progress) {
        // Zero progress clears the readout.
        if (progress <= 0f) {
            clearBeingRevived();
            return;
        }
        beingRevivedEntityId = id;
        beingRevivedProgress = Math.max(0f, Math.min(1f, progress));
        beingRevivedStaleTicks = 0;
    }

    public static void tickBeingRevived() {
        if (beingRevivedEntityId < 0) return;
        if (++beingRevivedStaleTicks < REVIVE_STALE_TICKS) return;
        clearBeingRevived();
    }

    // Clears the local readouts tied to this entity.
    private static void forgetOwnReadouts(int entityId) {
        if (beingRevivedEntityId == entityId) {
            clearBeingRevived();
        }
        if (knockedHealthEntityId == entityId) {
            clearKnockedHealth();
        }
    }

    private static void clearBeingRevived() {
        beingRevivedEntityId = -1;
        beingRevivedProgress = 0f;
        beingRevivedStaleTicks = 0;
    }

    /**
     * Only shown when the reported id is the local player's current downed body.
     */
    public static boolean isBeingRevived() {
        return beingRevivedEntityId >= 0 && beingRevivedEntityId == localDownedEntityId();
    }

    public static float beingRevivedProgress() {
        return beingRevivedProgress;
    }

    /**
     * A new id takes previous as remaining, so its ghost starts at current health. Example for one
     * id: 10 to 6 sets ghost max(ghost, 10) = 10 and stamps the hit tick; 6 to 4 keeps 10; a heal
     * to 5 drops the ghost to 5.
     */
    public static void setKnockedHealth(int id, float remaining, float max) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level == null ? 0L : mc.level.getGameTime();
        float previous = knockedHealthEntityId == id ? knockedHealth : remaining;
        if (remaining < previous) {
            // The ghost mark holds at the higher point; a burst of hits keeps
            // extending the same mark.
            knockedHealthGhost = Math.max(knockedHealthGhost, previous);
            knockedHealthHitTick = now;
        } else {
            knockedHealthGhost = remaining;
        }
        knockedHealthEntityId = id;
        knockedHealth = remaining;
        knockedHealthMax = max;
    }

    private static void clearKnockedHealth() {
        knockedHealthEntityId = -1;
        knockedHealth = -1f;
        knockedHealthMax = -1f;
        knockedHealthGhost = -1f;
        knockedHealthHitTick = Long.MIN_VALUE;
    }

    /**
     * Needs a positive max and an id that is the local player's downed body.
     */
    public static boolean hasKnockedHealth() {
        return knockedHealthMax > 0f && knockedHealthEntityId >= 0
                && knockedHealthEntityId == localDownedEntityId();
    }

    public static float knockedHealth() {
        // Turns the -1 sentinel into 0 for display.
        return Math.max(0f, knockedHealth);
    }

    public static float knockedHealthMax() {
        return knockedHealthMax;
    }

    /** Higher point of the recent-damage readback; never below current health. */
    public static float knockedHealthGhost() {
        return Math.max(knockedHealth(), knockedHealthGhost);
    }

    public static long knockedHealthHitTick() {
        return knockedHealthHitTick;
    }

    /**
     * Removes every downed body's ragdoll and unhides it, unhides pending reveals, and resets all
     * readouts, drags and DragDriver.
     */
    public static void clear() {
        for (Integer id : DOWNED.keySet()) {
            RagdollHandle handle = HANDLES.remove(id);
            RagdollifiedApi.detachCamera(id);
            if (handle != null) {
                handle.remove();
            } else {
                RagdollifiedApi.remove(id);
            }
            RagdollifiedApi.setEntityHidden(id, false);
        }
        DOWNED.clear();
        DRAGS.clear();
        clearBeingRevived();
        clearKnockedHealth();
        for (Integer id : PENDING_REVEALS.keySet()) {
            RagdollifiedApi.setEntityHidden(id, false);
        }
        PENDING_REVEALS.clear();
        DragDriver.clear();
        reviveEntityId = -1;
        reviveProgress = 0f;
    }
}
