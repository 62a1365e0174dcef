// Stand-in for Minecraft's DeltaTracker (not shipped with the mod): the frame's partial tick.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
