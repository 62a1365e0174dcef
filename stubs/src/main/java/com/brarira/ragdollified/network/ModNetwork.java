// Stand-in for the parent ragdoll mod's ModNetwork (not shipped with the mod): one payload type with its codec, direction and handler.
package com.brarira.ragdollified.network;

import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ModNetwork {
    private ModNetwork() {
    }

    public enum Direction {
        TO_CLIENT, TO_SERVER
    }

    public record Payload<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, Direction direction, BiConsumer<T, PacketContext> handler) {
    }
}
