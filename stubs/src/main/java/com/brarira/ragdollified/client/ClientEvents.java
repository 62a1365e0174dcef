// Stand-in for the parent ragdoll mod's ClientEvents (not shipped with the mod): the camera and level-geometry listeners, fired by the host each frame.
package com.brarira.ragdollified.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class ClientEvents {
    private static final List<Consumer<CameraAngles>> CAMERA = new ArrayList<>();
    private static final List<Consumer<LevelGeometry>> GEOMETRY = new ArrayList<>();

    private ClientEvents() {
    }

    public static void addCameraAnglesListener(Consumer<CameraAngles> listener) {
        CAMERA.add(listener);
    }

    public static void addLevelGeometryListener(Consumer<LevelGeometry> listener) {
        GEOMETRY.add(listener);
    }

    public static void fireCameraAngles(CameraAngles event) {
        CAMERA.forEach(l -> l.accept(event));
    }

    public static void fireLevelGeometry(LevelGeometry event) {
        GEOMETRY.forEach(l -> l.accept(event));
    }

    public static final class CameraAngles {
        private final Camera camera;
        private float yaw;
        private float pitch;
        private float roll;

        public CameraAngles(Camera camera, float yaw, float pitch, float roll) {
            this.camera = camera;
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public Camera getCamera() {
            return camera;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }

    public record LevelGeometry(LevelRenderState getLevelRenderState, PoseStack getPoseStack,
                                SubmitNodeCollector getSubmitNodeCollector) {
    }
}
