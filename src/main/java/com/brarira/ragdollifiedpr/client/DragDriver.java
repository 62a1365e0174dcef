package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.DragEnd;
import com.brarira.ragdollified.api.DragTarget;
import com.brarira.ragdollified.api.RagdollDrag;
import com.brarira.ragdollified.api.RagdollState;
import com.brarira.ragdollified.api.RagdollifiedApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side bridge from the synced {@link ClientDownedState} drag state to
 * Ragdollified's {@link RagdollDrag} engine.
 *
 * <p>For every drag on a body owned by the local downed player, a drag session is
 * opened through {@code RagdollifiedApi.beginDrag} and moved each tick toward a
 * point held ahead of the dragger. A drag started on the head drags by the arms;
 * otherwise it drags by the legs.
 */
public final class DragDriver {

    /** Hand height above the dragger's feet, a comfortable carry level for the grip. */
    private static final double HOLD_HEIGHT = 0.62;

    /** Default forward carry reach, used when the grip position is unknown. */
    private static final double HOLD_DISTANCE = 0.48;
    /** Closest carry reach kept while the dragger is not pushing forward. */
    private static final double MIN_HOLD_DISTANCE = 0.32;
    /** Farthest carry reach. */
    private static final double MAX_HOLD_DISTANCE = 0.62;
    /** Hard minimum reach used while the dragger pushes forward into the body. */
    private static final double ABSOLUTE_MIN_DISTANCE = 0.20;
    /** Dragger speed along their facing that counts as a deliberate push. */
    private static final double PUSH_THROUGH_SPEED = 0.015;

    /** Lift (blocks) when dragging by the arms. */
    private static final float ARM_LIFT = 0.05f;
    /** Lift (blocks) when dragging by the legs. */
    private static final float LEG_LIFT = 0.03f;

    private static final float FOLLOW_RESPONSIVENESS = 45.0f;
    private static final float MAX_HORIZONTAL_SPEED = 10.0f;
    private static final float MAX_VERTICAL_SPEED = 1.1f;
    private static final float MAX_TURN_RATE_DEGREES = 200.0f;

    /** An open drag on one body: who drags it, by which end, and the engine handle. */
    private record Session(UUID dragger, DragEnd end, RagdollDrag handle) {}

    /**
     * Keyed by the dragged body's entity id, so a body holds at most one open session.
     */
    private static final Map<Integer, Session> SESSIONS = new HashMap<>();

    private DragDriver() {}

    /** Opens, re-points or closes the drag sessions to match the current drag state. */
    public static void refreshTargets() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Without a level, every handle is closed before the map is emptied.
            clear();
            return;
        }
        // Close sessions whose body is no longer locally owned, no longer dragged,
        // or whose handle is no longer active.
        SESSIONS.entrySet().removeIf(e -> {
            if (ClientDownedState.isLocalDownedOwner(e.getKey())
                    && ClientDownedState.drag(e.getKey()) != null && e.getValue().handle().isActive()) return false;
            e.getValue().handle().close();
            return true;
        });

        // Open new sessions and re-point existing ones.
        for (Map.Entry<Integer, ClientDownedState.Drag> e : ClientDownedState.drags()) {
            int id = e.getKey();
            if (!ClientDownedState.isLocalDownedOwner(id)) continue;
            ClientDownedState.Drag d = e.getValue();
            Player dragger = mc.level.getPlayerByUUID(d.dragger());
            // An existing session for this body stays open but is not moved until the dragger
            // loads.
            if (dragger == null) continue; // dragger not loaded; no target
            DragEnd end = endFor(d.part());
            Session s = SESSIONS.get(id);
            // A handle is bound to the dragger and end it began with, so a change needs a new
            // session.
            if (s != null && (!s.dragger().equals(d.dragger()) || s.end() != end)) {
                // Dragger or end changed: close and restart the session.
                s.handle().close();
                SESSIONS.remove(id);
                s = null;
            }
            DragTarget target = targetFor(dragger, id, end);
            if (s == null) {
                // An empty result stores nothing, and the next refresh tries again.
                RagdollifiedApi.beginDrag(id, end, target)
                        .ifPresent(h -> SESSIONS.put(id, new Session(d.dragger(), end, h)));
            } else if (!s.handle().moveTo(target)) {
                s.handle().close(); // the next refresh reopens it
                SESSIONS.remove(id);
            }
        }
    }

    /** A drag on the head drags by the arms; any other part drags by the legs. */
    private static DragEnd endFor(int part) {
        return part == RagdollPart.HEAD.index ? DragEnd.ARMS : DragEnd.LEGS;
    }

    private static DragTarget targetFor(Player dragger, int bodyId, DragEnd end) {
        Vec3 facing = facingOf(dragger);
        Vec3 base = dragger.position();
        double hold = holdDistance(dragger, bodyId, end, base, facing);
        // Example: a dragger at the origin with yaw 0 faces +Z, so a reach of 0.48 targets (0,
        // 0.62, 0.48).
        Vec3 pos = base.add(facing.scale(hold)).add(0, HOLD_HEIGHT, 0);
        return new DragTarget(pos, facing, FOLLOW_RESPONSIVENESS,
                end == DragEnd.ARMS ? ARM_LIFT : LEG_LIFT, MAX_HORIZONTAL_SPEED, MAX_VERTICAL_SPEED,
                MAX_TURN_RATE_DEGREES);
    }

    /** Horizontal unit vector along the dragger's head yaw. */
    private static Vec3 facingOf(Player dragger) {
        float yaw = (float) Math.toRadians(dragger.getYHeadRot());
        // Yaw 0 points to +Z and yaw 90° points to -X.
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    /** Forward carry reach from the current horizontal distance to the grip. */
    private static double holdDistance(Player dragger, int bodyId, DragEnd end, Vec3 base, Vec3 facing) {
        Vec3 grip = gripPosition(bodyId, end);
        if (grip == null) return HOLD_DISTANCE;
        double dx = grip.x - base.x;
        double dz = grip.z - base.z;
        // Examples: 0.7 becomes 0.62 and 0.5 stays 0.5. 0.25 stays 0.25 while pushing but becomes
        // 0.32 otherwise. 0.1 while pushing becomes 0.20.
        double current = Math.sqrt(dx * dx + dz * dz);
        if (current > MAX_HOLD_DISTANCE) return MAX_HOLD_DISTANCE;
        if (current >= MIN_HOLD_DISTANCE) return current;
        // Closer than the minimum: keep it only while the dragger pushes forward.
        Vec3 velocity = dragger.getDeltaMovement();
        // Horizontal velocity projected on the facing. Moving backward gives a negative value,
        // which never counts as a push.
        double forwardPush = velocity.x * facing.x + velocity.z * facing.z;
        if (forwardPush > PUSH_THROUGH_SPEED) return Math.max(current, ABSOLUTE_MIN_DISTANCE);

        return MIN_HOLD_DISTANCE;
    }

    /** Current midpoint between the two body parts used by the requested end, or {@code null}. */
    private static Vec3 gripPosition(int bodyId, DragEnd end) {
        RagdollState state = RagdollifiedApi.getState(bodyId).orElse(null);
        if (state == null) return null;
        Vec3 first = state.partPositions().get(end == DragEnd.ARMS
                ? RagdollPart.LEFT_ARM : RagdollPart.LEFT_LEG);
        Vec3 second = state.partPositions().get(end == DragEnd.ARMS
                ? RagdollPart.RIGHT_ARM : RagdollPart.RIGHT_LEG);
        // If either grabbed part has no position, there is no grip and holdDistance falls back to
        // HOLD_DISTANCE.
        return first == null || second == null ? null : first.add(second).scale(0.5);
    }

    /**
     * The world point {@code dragger}'s hands are reaching toward: the midpoint of
     * the two parts of the body they drag, or {@code null} when {@code dragger}
     * drags nothing or the body's state is unavailable. Feeds {@link DragArmPose}'s arm aim.
     */
    public static Vec3 gripOf(UUID dragger) {
        if (dragger == null) return null;
        for (Map.Entry<Integer, ClientDownedState.Drag> e : ClientDownedState.drags()) {
            // If one dragger appears on several drags, the first one the iteration yields decides
            // the grip.
            if (!e.getValue().dragger().equals(dragger)) continue;
            return gripPosition(e.getKey(), endFor(e.getValue().part()));
        }
        return null;
    }

    /** Height above the feet the carried hands hold the body at, exposed for {@link DragArmPose}. */
    public static double holdHeight() {
        return HOLD_HEIGHT;
    }

    /** Closes the session of one body. */
    public static void stop(int bodyId) {
        Session removed = SESSIONS.remove(bodyId);
        if (removed != null) removed.handle().close();
    }

    /** Closes every session. */
    public static void clear() {
        for (Session session : SESSIONS.values()) session.handle().close();
        SESSIONS.clear();
    }

}
