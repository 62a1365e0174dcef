// Stand-in for the parent ragdoll mod's body registry (not shipped with the mod): bodies by entity id, shared by the server and client halves of the integrated game.
package com.brarira.ragdollified.api;

import com.brarira.ragdollified.RagdollPart;
import host.Hooks;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.phys.Vec3;

public final class Ragdolls {
    /** Ticks a body lies after its death lifetime restarts. */
    public static final int DEATH_LIFETIME = 100;
    static final Map<Integer, Body> BODIES = new LinkedHashMap<>();
    static final Set<Integer> HIDDEN = new HashSet<>();
    static Body cameraBody;
    static CameraAttachment camera;

    private Ragdolls() {
    }

    public static final class Body implements RagdollHandle {
        final int entityId;
        final Map<RagdollPart, Vec3> parts = new EnumMap<>(RagdollPart.class);
        Vec3 velocity;
        int lifetime;
        boolean persistent;
        Drag drag;

        Body(int entityId, Vec3 at, float yaw, Vec3 launch, int lifetime) {
            this.entityId = entityId;
            this.velocity = launch;
            this.lifetime = lifetime;
            double r = Math.toRadians(yaw);
            Vec3 forward = new Vec3(-Math.sin(r), 0, Math.cos(r));
            Vec3 side = new Vec3(Math.cos(r), 0, Math.sin(r));
            Vec3 base = at.add(0, 0.15, 0);
            parts.put(RagdollPart.HEAD, base.add(forward.scale(0.7)));
            parts.put(RagdollPart.TORSO, base.add(forward.scale(0.2)));
            parts.put(RagdollPart.RIGHT_ARM, base.add(forward.scale(0.3)).add(side.scale(-0.35)));
            parts.put(RagdollPart.LEFT_ARM, base.add(forward.scale(0.3)).add(side.scale(0.35)));
            parts.put(RagdollPart.RIGHT_LEG, base.add(forward.scale(-0.5)).add(side.scale(-0.12)));
            parts.put(RagdollPart.LEFT_LEG, base.add(forward.scale(-0.5)).add(side.scale(0.12)));
        }

        void move(Vec3 delta) {
            parts.replaceAll((part, p) -> p.add(delta));
        }

        public Vec3 part(RagdollPart part) {
            return parts.get(part);
        }

        @Override
        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }

        @Override
        public void restartDeathLifetime() {
            lifetime = DEATH_LIFETIME;
        }

        @Override
        public void remove() {
            Ragdolls.remove(entityId);
        }

        @Override
        public void attachCamera(CameraAttachment attachment) {
            cameraBody = this;
            camera = attachment;
        }
    }

    static final class Drag implements RagdollDrag {
        final Body body;
        final DragEnd end;
        DragTarget target;
        boolean active = true;

        Drag(Body body, DragEnd end, DragTarget target) {
            this.body = body;
            this.end = end;
            this.target = target;
        }

        @Override
        public boolean isActive() {
            return active && BODIES.get(body.entityId) == body;
        }

        @Override
        public boolean moveTo(DragTarget next) {
            if (!isActive()) return false;
            target = next;
            return true;
        }

        @Override
        public void close() {
            active = false;
            if (body.drag == this) body.drag = null;
        }

        Vec3 grip() {
            RagdollPart a = end == DragEnd.ARMS ? RagdollPart.LEFT_ARM : RagdollPart.LEFT_LEG;
            RagdollPart b = end == DragEnd.ARMS ? RagdollPart.RIGHT_ARM : RagdollPart.RIGHT_LEG;
            return body.parts.get(a).add(body.parts.get(b)).scale(0.5);
        }

        /** Pulls the grip toward the target, each axis within its speed limit per tick. */
        void tick() {
            Vec3 grip = grip();
            Vec3 goal = target.position().add(0, target.lift(), 0);
            double alpha = 1.0 - Math.exp(-target.responsiveness() / 20.0);
            Vec3 step = goal.subtract(grip).scale(alpha);
            double horizontal = Math.sqrt(step.x * step.x + step.z * step.z);
            double maxH = target.maxHorizontalSpeed() / 20.0;
            if (horizontal > maxH) step = new Vec3(step.x * maxH / horizontal, step.y, step.z * maxH / horizontal);
            double maxV = target.maxVerticalSpeed() / 20.0;
            step = new Vec3(step.x, Math.max(-maxV, Math.min(maxV, step.y)), step.z);
            body.move(step);
        }
    }

    public static Body start(int entityId, Vec3 at, float yaw, Vec3 launch, Vec3 blastCentre, int lifetime) {
        Body body = new Body(entityId, at, yaw, launch == null ? Vec3.ZERO : launch, lifetime);
        BODIES.put(entityId, body);
        Hooks.log("ragdoll #" + entityId + " started at " + at + " launch " + body.velocity
                + (blastCentre == null ? "" : " blast at " + blastCentre));
        return body;
    }

    public static Body get(int entityId) {
        return BODIES.get(entityId);
    }

    public static void remove(int entityId) {
        Body body = BODIES.remove(entityId);
        if (body != null) {
            if (cameraBody == body) cameraBody = null;
            Hooks.log("ragdoll #" + entityId + " removed");
        }
    }

    public static boolean isHidden(int entityId) {
        return HIDDEN.contains(entityId);
    }

    /** The body and part the camera rides, or null. */
    public static Vec3 cameraPosition() {
        return cameraBody == null || BODIES.get(cameraBody.entityId) != cameraBody ? null : cameraBody.parts.get(camera.part());
    }

    /** One tick: launches fade, drags pull, non-persistent bodies age and time out. */
    public static void tick() {
        for (Body body : BODIES.values().toArray(Body[]::new)) {
            if (body.velocity.lengthSqr() > 1.0E-4) {
                body.move(body.velocity.scale(1.0 / 20.0));
                body.velocity = body.velocity.scale(0.8);
            }
            if (body.drag != null && body.drag.isActive()) body.drag.tick();
            if (!body.persistent && --body.lifetime <= 0) {
                Hooks.log("ragdoll #" + body.entityId + " timed out");
                remove(body.entityId);
            }
        }
    }

    public static void clear() {
        BODIES.clear();
        HIDDEN.clear();
        cameraBody = null;
    }
}
