// Stand-in for Minecraft's SoundSource (not shipped with the mod).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
