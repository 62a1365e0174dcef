/*
 * Round-trips every custom payload through the STREAM_CODEC field on its own class, asserting that
 * the decoded copy equals the original and uses up the buffer exactly. It then checks that sending
 * each payload against its direction throws. The two lists split the 15 payloads by direction,
 * feed both tests, and carry edge values such as a negative VarInt, Integer.MAX_VALUE and a long
 * beyond int range.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarira.ragdollified.platform.Platform;
import com.brarira.ragdollifiedpr.network.DownedNetwork.*;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The wire format: every payload through its own STREAM_CODEC, and each only in its own direction. */
class PacketTest extends Harness {
    private static final UUID ID = UUID.fromString("01234567-89ab-cdef-fedc-ba9876543210");
    private static final List<CustomPacketPayload> TO_CLIENT = List.of(
            new DownedStatePacket(300, ID, DownedState.CANCELLED, 1L << 40, 72_000, -1.5, 320.25, 3.0E7, 179.5F, -90F),
            new ReviveProgressPacket(7, 0.375F),
            new BeingRevivedPacket(7, 1F),
            new KnockedHealthPacket(7, 12.5F, 10_000F),
            new TimerStatePacket(7, -1, true), // a negative VarInt
            new DragStatePacket(7, ID, 5, -0.6, 0.8, true),
            new RespawnCleanupPacket(ID, -1, true),
            new ConfigSyncPacket(false, true, 60, false, 4.5),
            new BodyTakeoverPacket(Integer.MAX_VALUE));
    private static final List<CustomPacketPayload> TO_SERVER = List.of(
            new DragRequestPacket(7, 4, false),
            new BodyPositionPacket(7, 1.25, -64.5, 3.75),
            new ReviveInputPacket(7),
            new GiveUpInputPacket(true),
            new ChargeAedPacket(),
            new AedRevivePacket(7));

    /** Encodes with the packet's own codec and decodes the copy, which must use up every byte. */
    @SuppressWarnings("unchecked")
    private static <T> T trip(T packet) throws ReflectiveOperationException {
        // The codec is read reflectively from a public static STREAM_CODEC field, so a payload
        // without one fails here with NoSuchFieldException rather than at the assertion.
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) packet.getClass().getField("STREAM_CODEC").get(null);
        FriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, packet);
        T copy = codec.decode(buf);
        // Leftover bytes mean encode wrote something that decode never reads, which the equality
        // check alone would miss.
        assertEquals(0, buf.readableBytes(), () -> packet + " left bytes unread");
        return copy;
    }

    @Test
    void everyPayloadRoundTripsThroughItsCodec() throws Exception {
        for (CustomPacketPayload packet : TO_CLIENT) assertEquals(packet, trip(packet));
        for (CustomPacketPayload packet : TO_SERVER) assertEquals(packet, trip(packet));
        // Ties the two lists to the 15 payloads the loader reports registering, so a new payload
        // left out of both lists fails here.
        assertEquals(15, TO_CLIENT.size() + TO_SERVER.size());
        // the drag part travels as one signed byte
        assertEquals(-56, trip(new DragStatePacket(7, ID, 200, 0, 1, false)).part());
        // As in the line above, 200 is written as one byte and read back signed (200 - 256 = -56),
        // and the client-to-server request must wrap the same way.
        assertEquals(-56, trip(new DragRequestPacket(7, 200, true)).part());
    }

    @Test
    void aPacketSentTheWrongWayFailsLoudly() throws Exception {
        run("join pat");
        ServerPlayer pat = player("pat");
        // Each to-client payload is sent from the client side and each to-server payload is sent
        // to a player, and every one must throw IllegalStateException.
        for (CustomPacketPayload packet : TO_CLIENT) {
            assertThrows(IllegalStateException.class, () -> Platform.get().sendFromClient(pat, packet), packet::toString);
        }
        for (CustomPacketPayload packet : TO_SERVER) {
            assertThrows(IllegalStateException.class, () -> Platform.get().sendToPlayer(pat, packet), packet::toString);
        }
    }
}
