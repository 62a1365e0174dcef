// Stand-in for the parent ragdoll mod's client API (not shipped with the mod): bodies, hidden entities, the camera, raycasts and drags.
package com.brarira.ragdollified.api;

import com.brarira.ragdollified.RagdollPart;
import host.Hooks;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntPredicate;
import net.minecraft.world.phys.Vec3;

public final class RagdollifiedApi {
    /** Each part is hit as a sphere of this radius. */
    private static final double PART_RADIUS = 0.3;

    private RagdollifiedApi() {
    }

    public static Optional<RagdollHandle> getHandle(int entityId) {
        return Optional.ofNullable(Ragdolls.get(entityId));
    }

    public static boolean hasRagdoll(int entityId) {
        return Ragdolls.get(entityId) != null;
    }

    public static Optional<RagdollState> getState(int entityId) {
        Ragdolls.Body body = Ragdolls.get(entityId);
        return body == null ? Optional.empty() : Optional.of(new RagdollState(new EnumMap<>(body.parts)));
    }

    public static void setEntityHidden(int entityId, boolean hidden) {
        if (hidden ? Ragdolls.HIDDEN.add(entityId) : Ragdolls.HIDDEN.remove(entityId)) {
            Hooks.log("entity #" + entityId + (hidden ? " hidden" : " shown"));
        }
    }

    public static void detachCamera(int entityId) {
        if (Ragdolls.cameraBody != null && Ragdolls.cameraBody.entityId == entityId) {
            detachCamera();
        }
    }

    public static void detachCamera() {
        Ragdolls.cameraBody = null;
    }

    public static void remove(int entityId) {
        Ragdolls.remove(entityId);
    }

    /** The nearest part, among the bodies the filter accepts, that the segment passes through. */
    public static Optional<RagdollHit> raycast(Vec3 start, Vec3 end, IntPredicate filter) {
        Vec3 ray = end.subtract(start);
        double length = ray.length();
        Vec3 dir = ray.normalize();
        RagdollHit best = null;
        double bestT = Double.MAX_VALUE;
        for (Ragdolls.Body body : Ragdolls.BODIES.values()) {
            if (!filter.test(body.entityId)) continue;
            for (Map.Entry<RagdollPart, Vec3> part : body.parts.entrySet()) {
                Vec3 toCentre = part.getValue().subtract(start);
                double along = toCentre.dot(dir);
                double missSqr = toCentre.lengthSqr() - along * along;
                if (missSqr > PART_RADIUS * PART_RADIUS) continue;
                double t = along - Math.sqrt(PART_RADIUS * PART_RADIUS - missSqr);
                if (t < 0 || t > length || t >= bestT) continue;
                bestT = t;
                best = new RagdollHit(body.entityId, part.getKey(), start.add(dir.scale(t)));
            }
        }
        return Optional.ofNullable(best);
    }

    public static Optional<RagdollDrag> beginDrag(int entityId, DragEnd end, DragTarget target) {
        Ragdolls.Body body = Ragdolls.get(entityId);
        if (body == null || body.drag != null && body.drag.isActive()) {
            return Optional.empty();
        }
        body.drag = new Ragdolls.Drag(body, end, target);
        return Optional.of(body.drag);
    }
}
