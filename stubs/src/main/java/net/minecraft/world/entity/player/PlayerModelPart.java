// Stand-in for Minecraft's PlayerModelPart (not shipped with the mod).
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    LEFT_SLEEVE, RIGHT_SLEEVE
}
