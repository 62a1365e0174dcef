// Stand-in for Minecraft's SubmitNodeCollector (not shipped with the mod): runs and records the custom geometry submitted in a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    public record Geometry(RenderType type, VertexConsumer vertices) {
    }

    public final List<Geometry> geometry = new ArrayList<>();

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        VertexConsumer vertices = new VertexConsumer();
        renderer.render(poseStack.last(), vertices);
        geometry.add(new Geometry(type, vertices));
    }
}
