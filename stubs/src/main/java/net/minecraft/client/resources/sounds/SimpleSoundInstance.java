// Stand-in for Minecraft's SimpleSoundInstance (not shipped with the mod).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public record SimpleSoundInstance(SoundEvent event, SoundSource source, float getVolume, float getPitch,
                                  RandomSource random, double x, double y, double z) implements SoundInstance {
    @Override
    public Identifier getLocation() {
        return event.location();
    }
}
