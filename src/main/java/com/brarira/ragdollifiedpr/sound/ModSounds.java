package com.brarira.ragdollifiedpr.sound;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * The heartbeat sound event.
 */
public final class ModSounds {
    private ModSounds() {}

    public static final Identifier HEARTBEAT_ID =
            Identifier.fromNamespaceAndPath("ragdollifiedpr", "heartbeat");

    /** Populated at registration. */
    public static Holder<SoundEvent> HEARTBEAT;

    /** The variable-range {@link SoundEvent} to register. */
    public static SoundEvent createHeartbeat() {
        // Variable range makes how far the sound is heard scale with its volume instead of a fixed
        // distance.
        return SoundEvent.createVariableRangeEvent(HEARTBEAT_ID);
    }
}
