// Stand-in for Minecraft's GameRenderer (not shipped with the mod): the main camera, the post effect (only ones the class path holds) and the view bob and hurt tilt of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import host.Resources;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private Identifier postEffect;
    public boolean viewBobbed;
    public boolean hurtTilted;

    public Camera mainCamera() {
        return mainCamera;
    }

    public Identifier currentPostEffect() {
        return postEffect;
    }

    private void setPostEffect(Identifier id) {
        Resources.require("assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json");
        postEffect = id;
    }

    /** The camera entity here has no post effect of its own, so this clears it. */
    public void checkEntityPostEffect(Entity entity) {
        postEffect = null;
    }

    /** The level part of a frame: hurt tilt, then view bob. */
    public void bobFrame(CameraRenderState cameraState, PoseStack poseStack) {
        viewBobbed = false;
        hurtTilted = false;
        bobHurt(cameraState, poseStack);
        bobView(cameraState, poseStack);
    }

    private void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
        hurtTilted = true;
    }

    private void bobView(CameraRenderState cameraState, PoseStack poseStack) {
        viewBobbed = true;
    }
}
