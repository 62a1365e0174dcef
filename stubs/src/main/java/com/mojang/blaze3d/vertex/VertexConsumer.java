// Stand-in for Mojang's VertexConsumer (not shipped with the mod): records the vertices it is given, with their colours.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class VertexConsumer {
    public final List<float[]> positions = new ArrayList<>();
    public final List<Integer> colours = new ArrayList<>();

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        positions.add(new float[] {p.x, p.y, p.z});
        return this;
    }

    public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        positions.add(new float[] {p.x, p.y, 0.0F});
        return this;
    }

    public VertexConsumer setColor(int argb) {
        colours.add(argb);
        return this;
    }

    public VertexConsumer setColor(int r, int g, int b, int a) {
        return setColor(a << 24 | r << 16 | g << 8 | b);
    }

    /**
     * These four setters ignore their arguments, whereas Minecraft's VertexConsumer writes UV,
     * overlay, light and normal into each vertex.
     */
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    public VertexConsumer setLight(int light) {
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
