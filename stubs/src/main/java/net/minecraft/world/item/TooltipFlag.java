// Stand-in for Minecraft's TooltipFlag (not shipped with the mod).
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL
}
