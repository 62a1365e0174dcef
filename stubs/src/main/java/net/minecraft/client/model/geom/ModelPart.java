// Stand-in for Minecraft's ModelPart (not shipped with the mod): a bone's rotations.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
}
