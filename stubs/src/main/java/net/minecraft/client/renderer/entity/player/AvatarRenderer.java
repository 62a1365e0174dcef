// Stand-in for Minecraft's AvatarRenderer (not shipped with the mod): poses the player model and records the first-person hands drawn.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

/**
 * Records a label for each hand and draws nothing, unlike Minecraft's renderer, which submits the
 * arm model to the collector.
 */
public class AvatarRenderer<T extends AbstractClientPlayer> {
    public final HumanoidModel<AvatarRenderState> model = new HumanoidModel<>();
    public final List<String> handsDrawn = new ArrayList<>();

    public HumanoidModel<AvatarRenderState> pose(T player) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        model.setupAnim(state);
        return model;
    }

    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        handsDrawn.add("right grip");
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        handsDrawn.add("left grip");
    }
}
