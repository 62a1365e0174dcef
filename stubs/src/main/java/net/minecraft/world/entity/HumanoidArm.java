// Stand-in for Minecraft's HumanoidArm (not shipped with the mod).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
