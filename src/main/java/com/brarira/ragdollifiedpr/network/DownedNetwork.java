/*
 * Defines every packet exchanged between server and client about downed players, along with the
 * helpers that send them. register() hands one list of payload descriptors to the platform layer,
 * and each descriptor pairs a packet type, its stream codec, a direction and a handler. Server
 * code calls the send helpers, which choose a target set (one player, the anchor plus its
 * trackers, or everyone) and delegate to Platform. Clients reply through sendToServer with the
 * server-bound records. Client-bound handlers write into ClientDownedState or ReviveConfig,
 * server-bound handlers first check that the sender is a ServerPlayer, and each record's decode
 * must read fields in exactly the order encode wrote them.
 */
package com.brarira.ragdollifiedpr.network;

import com.brarira.ragdollified.network.ModNetwork;
import com.brarira.ragdollified.network.PacketContext;
import com.brarira.ragdollified.platform.Platform;
import com.brarira.ragdollifiedpr.AedState;
import com.brarira.ragdollifiedpr.DownedManager;
import com.brarira.ragdollifiedpr.client.ClientDownedState;
import com.brarira.ragdollifiedpr.compat.PackEngineCompat;
import com.brarira.ragdollifiedpr.config.ReviveConfig;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** All packets of the mod, registered as one versioned
 * {@link ModNetwork.Payload} set and routed by {@link Platform}. */
public final class DownedNetwork {

    /**
     * One version string covers the whole payload set, so this single value stands for the wire
     * layout of every record below rather than one value per packet.
     */
    private static final String VERSION = "10";

    /**
     * Holds only static members, and the private constructor keeps the class from being
     * instantiated.
     */
    private DownedNetwork() {}

    /**
     * The list holds nine client-bound and six server-bound entries. A new packet needs an entry
     * here with the matching direction, or it is never handed to the platform. Every TYPE is built
     * through id() under the same namespace, so each new packet also needs a path that no other
     * record uses.
     */
    public static void register() {
        Platform.get().registerPayloads(VERSION, false, List.of(
                toClient(DownedStatePacket.TYPE, DownedStatePacket.STREAM_CODEC, DownedStatePacket::handle),
                toClient(ReviveProgressPacket.TYPE, ReviveProgressPacket.STREAM_CODEC, ReviveProgressPacket::handle),
                toClient(BeingRevivedPacket.TYPE, BeingRevivedPacket.STREAM_CODEC, BeingRevivedPacket::handle),
                toClient(KnockedHealthPacket.TYPE, KnockedHealthPacket.STREAM_CODEC, KnockedHealthPacket::handle),
                toClient(TimerStatePacket.TYPE, TimerStatePacket.STREAM_CODEC, TimerStatePacket::handle),
                toClient(DragStatePacket.TYPE, DragStatePacket.STREAM_CODEC, DragStatePacket::handle),
                toClient(RespawnCleanupPacket.TYPE, RespawnCleanupPacket.STREAM_CODEC, RespawnCleanupPacket::handle),
                toClient(ConfigSyncPacket.TYPE, ConfigSyncPacket.STREAM_CODEC, ConfigSyncPacket::handle),
                toClient(BodyTakeoverPacket.TYPE, BodyTakeoverPacket.STREAM_CODEC, BodyTakeoverPacket::handle),
                toServer(DragRequestPacket.TYPE, DragRequestPacket.STREAM_CODEC, DragRequestPacket::handle),
                toServer(BodyPositionPacket.TYPE, BodyPositionPacket.STREAM_CODEC, BodyPositionPacket::handle),
                toServer(ReviveInputPacket.TYPE, ReviveInputPacket.STREAM_CODEC, ReviveInputPacket::handle),
                toServer(GiveUpInputPacket.TYPE, GiveUpInputPacket.STREAM_CODEC, GiveUpInputPacket::handle),
                toServer(ChargeAedPacket.TYPE, ChargeAedPacket.STREAM_CODEC, ChargeAedPacket::handle),
                toServer(AedRevivePacket.TYPE, AedRevivePacket.STREAM_CODEC, AedRevivePacket::handle)));
    }

    /**
     * The records declare FriendlyByteBuf codecs, and this parameter accepts any codec over a
     * supertype of RegistryFriendlyByteBuf. The raw cast and the raw Payload constructor pass the
     * codec on without a generic check, which is why both warnings are suppressed here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends CustomPacketPayload> ModNetwork.Payload<T> toClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, PacketContext> handler) {
        return new ModNetwork.Payload(type, (StreamCodec) codec, ModNetwork.Direction.TO_CLIENT, handler);
    }

    /**
     * Same as toClient except for the direction, so the platform treats the handler as one that
     * runs on the server for a packet sent by a client.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends CustomPacketPayload> ModNetwork.Payload<T> toServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, PacketContext> handler) {
        return new ModNetwork.Payload(type, (StreamCodec) codec, ModNetwork.Direction.TO_SERVER, handler);
    }

    /**
     * Only packets listed with toServer in register() have a server handler in this class, so only
     * those records are meaningful to pass here.
     */
    public static void sendToServer(CustomPacketPayload packet) {
        Platform.get().sendToServer(packet);
    }

    /**
     * Builds the identifier behind every TYPE in this class; for example, id("drag_state") gives
     * ragdollifiedpr:drag_state.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ragdollifiedpr", path);
    }

    /**
     * Reads ReviveConfig.serverValues() at call time, so the player receives a snapshot. A later
     * change to the config reaches this client only through another sendConfig or broadcastConfig
     * call.
     */
    public static void sendConfig(ServerPlayer player) {
        sendTo(player, ConfigSyncPacket.of(ReviveConfig.serverValues()));
    }

    /**
     * Takes the same snapshot as sendConfig but sends it to every connected player instead of just
     * one.
     */
    public static void broadcastConfig() {
        broadcastAll(ConfigSyncPacket.of(ReviveConfig.serverValues()));
    }

    /** Sends a packet to all players tracking (and including) the given entity. */
    public static void broadcast(ServerPlayer anchor, CustomPacketPayload packet) {
        Platform.get().sendToTrackingAndSelf(anchor, packet);
    }

    /**
     * Applies no tracking filter, unlike broadcast, so players far from any related entity receive
     * the packet as well.
     */
    public static void broadcastAll(CustomPacketPayload packet) {
        Platform.get().sendToAllPlayers(packet);
    }

    public static void sendTo(ServerPlayer player, CustomPacketPayload packet) {
        Platform.get().sendToPlayer(player, packet);
    }

    public static void sendReviveProgress(ServerPlayer reviver, int entityId, float progress) {
        // Only the reviver receives it, unlike broadcast.
        sendTo(reviver, new ReviveProgressPacket(entityId, progress));
    }

    public static void sendBeingRevived(ServerPlayer victim, int entityId, float progress) {
        // Only the victim receives this, like the reviver's progress.
        sendTo(victim, new BeingRevivedPacket(entityId, progress));
    }

    /**
     * The receiver and the entity are given separately. entityId names the knocked entity, and the
     * target's client stores both the remaining and the max value for it.
     */
    public static void sendKnockedHealth(ServerPlayer target, int entityId, float remaining, float max) {
        sendTo(target, new KnockedHealthPacket(entityId, remaining, max));
    }

    /** Tells every player that {@code owner} respawned, so their cached
     *  {@link DownedState} for {@code formerEntityId} is dropped.
     *  {@code releaseRagdoll} asks the clients to release the ragdoll as well. */
    public static void broadcastKnockedReset(UUID owner, int formerEntityId, boolean releaseRagdoll) {
        // Uses broadcastAll rather than broadcast, so clients that were never tracking the owner
        // still get the chance to drop their cached state.
        broadcastAll(new RespawnCleanupPacket(owner, formerEntityId, releaseRagdoll));
    }

    /**
     * writeEnum and readEnum send the constant's position, so reordering or inserting constants
     * changes what an older peer decodes. Server and client must share this exact order.
     */
    @SuppressWarnings("unused")
    public enum DownedState { STARTED, REVIVED, ENDED, CANCELLED }

    /**
     * Carries a state change for one entity together with a start tick, a duration in ticks and a
     * position plus yaw and pitch. The handler passes the whole record to ClientDownedState.
     */
    public record DownedStatePacket(int entityId, UUID owner, DownedState state, long startedTick, int durationTicks, double x, double y, double z, float bodyYaw, float pitch) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DownedStatePacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("downed_state"));
        /**
         * StreamCodec.of takes an encoder with the buffer first, so the lambda swaps the arguments
         * to fit encode(m, b); decode already has the matching shape.
         */
        public static final StreamCodec<FriendlyByteBuf, DownedStatePacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Wire order is varint id, UUID, enum position, long tick, varint duration, three doubles
         * and two floats. decode must keep exactly this sequence, or every later field is misread.
         */
        static void encode(DownedStatePacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeUUID(m.owner); b.writeEnum(m.state); b.writeLong(m.startedTick); b.writeVarInt(m.durationTicks); b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z); b.writeFloat(m.bodyYaw); b.writeFloat(m.pitch); }
        /**
         * Java evaluates constructor arguments left to right, so this positional call reads the
         * fields in the same order encode wrote them.
         */
        static DownedStatePacket decode(FriendlyByteBuf b) { return new DownedStatePacket(b.readVarInt(), b.readUUID(), b.readEnum(DownedState.class), b.readLong(), b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat()); }
        static void handle(DownedStatePacket m, PacketContext context) { ClientDownedState.handle(m); }
    }

    /**
     * Keyed by the downed entity's id, while the receiver is the reviver chosen in
     * sendReviveProgress.
     */
    public record ReviveProgressPacket(int entityId, float progress) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ReviveProgressPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("revive_progress"));
        public static final StreamCodec<FriendlyByteBuf, ReviveProgressPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void encode(ReviveProgressPacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeFloat(m.progress); }
        static ReviveProgressPacket decode(FriendlyByteBuf b) { return new ReviveProgressPacket(b.readVarInt(), b.readFloat()); }
        static void handle(ReviveProgressPacket m, PacketContext context) { ClientDownedState.setReviveProgress(m.entityId, m.progress); }
    }

    /**
     * Has the same two-field layout as ReviveProgressPacket and differs only in its TYPE and in
     * routing to setBeingRevived. The two are told apart by type, not by content.
     */
    public record BeingRevivedPacket(int entityId, float progress) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BeingRevivedPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("being_revived"));
        public static final StreamCodec<FriendlyByteBuf, BeingRevivedPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void encode(BeingRevivedPacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeFloat(m.progress); }
        static BeingRevivedPacket decode(FriendlyByteBuf b) { return new BeingRevivedPacket(b.readVarInt(), b.readFloat()); }
        static void handle(BeingRevivedPacket m, PacketContext context) { ClientDownedState.setBeingRevived(m.entityId, m.progress); }
    }

    /**
     * Sends remaining and max as two raw floats rather than a ratio; for example, 6.0 and 20.0
     * arrive unchanged, and the client gets both numbers.
     */
    public record KnockedHealthPacket(int entityId, float remaining, float max) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<KnockedHealthPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("knocked_health"));
        public static final StreamCodec<FriendlyByteBuf, KnockedHealthPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void encode(KnockedHealthPacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeFloat(m.remaining); b.writeFloat(m.max); }
        static KnockedHealthPacket decode(FriendlyByteBuf b) { return new KnockedHealthPacket(b.readVarInt(), b.readFloat(), b.readFloat()); }
        static void handle(KnockedHealthPacket m, PacketContext context) { ClientDownedState.setKnockedHealth(m.entityId, m.remaining, m.max); }
    }

    /**
     * elapsedTicks goes as a varint and paused as one boolean; for example, 200 with paused true
     * reports a timer held at 200 ticks.
     */
    public record TimerStatePacket(int entityId, int elapsedTicks, boolean paused) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TimerStatePacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("timer_state"));
        public static final StreamCodec<FriendlyByteBuf, TimerStatePacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Field order is id, elapsed ticks, then the flag, and decode reads them back in that same
         * order.
         */
        static void encode(TimerStatePacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeVarInt(m.elapsedTicks); b.writeBoolean(m.paused); }
        static TimerStatePacket decode(FriendlyByteBuf b) { return new TimerStatePacket(b.readVarInt(), b.readVarInt(), b.readBoolean()); }
        static void handle(TimerStatePacket m, PacketContext context) { ClientDownedState.handle(m); }
    }

    /** Tells clients that someone is dragging a downed player.
     *  facingX/Z give the dragger's facing direction. */
    public record DragStatePacket(int entityId, UUID dragger, int part, double facingX, double facingZ, boolean dragging) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DragStatePacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("drag_state"));
        public static final StreamCodec<FriendlyByteBuf, DragStatePacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * part is written as a single byte and read back with sign extension, so only values from
         * -128 to 127 round-trip; for example, 200 decodes as -56.
         */
        static void encode(DragStatePacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeUUID(m.dragger); b.writeByte(m.part); b.writeDouble(m.facingX); b.writeDouble(m.facingZ); b.writeBoolean(m.dragging); }
        static DragStatePacket decode(FriendlyByteBuf b) { return new DragStatePacket(b.readVarInt(), b.readUUID(), b.readByte(), b.readDouble(), b.readDouble(), b.readBoolean()); }
        static void handle(DragStatePacket m, PacketContext context) { ClientDownedState.handle(m); }
    }

    /** Broadcast when a player respawns so every client drops its cached
     *  {@link DownedState} for the former knocked entity. When
     *  {@code releaseRagdoll} is set the receiving client also releases
     *  the ragdoll. */
    public record RespawnCleanupPacket(UUID owner, int formerEntityId, boolean releaseRagdoll) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RespawnCleanupPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("respawn_cleanup"));
        public static final StreamCodec<FriendlyByteBuf, RespawnCleanupPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Unlike most records here the UUID comes first, followed by the varint id and then the
         * flag, and decode follows the same order.
         */
        static void encode(RespawnCleanupPacket m, FriendlyByteBuf b) { b.writeUUID(m.owner); b.writeVarInt(m.formerEntityId); b.writeBoolean(m.releaseRagdoll); }
        static RespawnCleanupPacket decode(FriendlyByteBuf b) { return new RespawnCleanupPacket(b.readUUID(), b.readVarInt(), b.readBoolean()); }
        static void handle(RespawnCleanupPacket m, PacketContext context) {
            ClientDownedState.handleRespawnCleanup(m.owner, m.formerEntityId, m.releaseRagdoll);
        }
    }

    /** Sends the server's shared config values to clients. */
    public record ConfigSyncPacket(boolean blockActionsWhileKnocked, boolean allowGiveUp, int giveUpSeconds, boolean allowDragging, double reviveRange) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ConfigSyncPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("config_sync"));
        public static final StreamCodec<FriendlyByteBuf, ConfigSyncPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        /**
         * Copies the five ServerValues fields in constructor order. handle rebuilds ServerValues
         * in the same order, so the components of the two records must stay aligned.
         */
        static ConfigSyncPacket of(ReviveConfig.ServerValues v) { return new ConfigSyncPacket(v.blockActionsWhileKnocked(), v.allowGiveUp(), v.giveUpSeconds(), v.allowDragging(), v.reviveRange()); }

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Three booleans, a varint for the seconds and a double for the range; the order must
         * match decode and the record's components.
         */
        static void encode(ConfigSyncPacket m, FriendlyByteBuf b) { b.writeBoolean(m.blockActionsWhileKnocked); b.writeBoolean(m.allowGiveUp); b.writeVarInt(m.giveUpSeconds); b.writeBoolean(m.allowDragging); b.writeDouble(m.reviveRange); }
        static ConfigSyncPacket decode(FriendlyByteBuf b) { return new ConfigSyncPacket(b.readBoolean(), b.readBoolean(), b.readVarInt(), b.readBoolean(), b.readDouble()); }
        /**
         * Each receipt applies all five values at once through applyFromServer instead of updating
         * fields one by one.
         */
        static void handle(ConfigSyncPacket m, PacketContext context) { ReviveConfig.applyFromServer(new ReviveConfig.ServerValues(m.blockActionsWhileKnocked, m.allowGiveUp, m.giveUpSeconds, m.allowDragging, m.reviveRange)); }
    }

    /** Tells the client to release the body-takeover state for that entity. */
    public record BodyTakeoverPacket(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BodyTakeoverPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("body_takeover"));
        /**
         * The only field is one varint, so encoder and decoder are written inline as lambdas
         * instead of as separate encode and decode methods.
         */
        public static final StreamCodec<FriendlyByteBuf, BodyTakeoverPacket> STREAM_CODEC = StreamCodec.of((b, m) -> b.writeVarInt(m.entityId), b -> new BodyTakeoverPacket(b.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void handle(BodyTakeoverPacket m, PacketContext context) { ClientDownedState.releaseForTakeover(m.entityId); }
    }

    /** Drag request from client to server - starts or stops a drag. */
    public record DragRequestPacket(int entityId, int part, boolean dragging) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DragRequestPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("drag_request"));
        public static final StreamCodec<FriendlyByteBuf, DragRequestPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Same one-byte limit on part as DragStatePacket; dragging false is how the client asks to
         * stop.
         */
        static void encode(DragRequestPacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeByte(m.part); b.writeBoolean(m.dragging); }
        static DragRequestPacket decode(FriendlyByteBuf b) { return new DragRequestPacket(b.readVarInt(), b.readByte(), b.readBoolean()); }
        /**
         * The instanceof check also rejects a null player, so a packet with no server-side sender
         * is dropped without calling DownedManager. The same guard appears in every server-bound
         * handler below.
         */
        static void handle(DragRequestPacket m, PacketContext context) {
            if (context.player() instanceof ServerPlayer sender) DownedManager.setDragging(sender, m.entityId, m.part, m.dragging);
        }
    }

    /** Body position from the dragging client to the server. */
    public record BodyPositionPacket(int entityId, double x, double y, double z) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BodyPositionPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("body_position"));
        public static final StreamCodec<FriendlyByteBuf, BodyPositionPacket> STREAM_CODEC = StreamCodec.of((b, m) -> encode(m, b), b -> decode(b));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void encode(BodyPositionPacket m, FriendlyByteBuf b) { b.writeVarInt(m.entityId); b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z); }
        static BodyPositionPacket decode(FriendlyByteBuf b) { return new BodyPositionPacket(b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble()); }
        /**
         * DownedManager receives the sender together with the coordinates exactly as they were
         * decoded.
         */
        static void handle(BodyPositionPacket m, PacketContext context) {
            if (context.player() instanceof ServerPlayer sender) DownedManager.updateBodyPosition(sender, m.entityId, m.x, m.y, m.z);
        }
    }

    public record ReviveInputPacket(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ReviveInputPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("revive_input"));
        public static final StreamCodec<FriendlyByteBuf, ReviveInputPacket> STREAM_CODEC = StreamCodec.of((b, m) -> b.writeVarInt(m.entityId), b -> new ReviveInputPacket(b.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Only the target's id travels on the wire, and the sending player is passed as the one
         * giving the input.
         */
        static void handle(ReviveInputPacket m, PacketContext context) {
            if (context.player() instanceof ServerPlayer sender) DownedManager.reviveInput(sender, m.entityId);
        }
    }

    /**
     * Carries a single boolean, so each packet reports whether the give-up input is held at that
     * moment rather than counting presses.
     */
    public record GiveUpInputPacket(boolean holding) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GiveUpInputPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("give_up_input"));
        public static final StreamCodec<FriendlyByteBuf, GiveUpInputPacket> STREAM_CODEC = StreamCodec.of((b, m) -> b.writeBoolean(m.holding), b -> new GiveUpInputPacket(b.readBoolean()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Every packet forwards its flag, so the server sees a change whenever the client sends a
         * new value.
         */
        static void handle(GiveUpInputPacket m, PacketContext context) {
            if (context.player() instanceof ServerPlayer sender) DownedManager.giveUpInput(sender, m.holding);
        }
    }

    /** Plays the AED charge server-side for the sending player. */
    public record ChargeAedPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ChargeAedPacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("charge_aed"));
        /**
         * Zero-byte payload: the encoder writes nothing and the decoder builds a fresh record, so
         * the TYPE alone carries the meaning.
         */
        public static final StreamCodec<FriendlyByteBuf, ChargeAedPacket> STREAM_CODEC = StreamCodec.of((b, m) -> {}, b -> new ChargeAedPacket());

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void handle(ChargeAedPacket m, PacketContext context) {
            // Only the sender is passed on, since the packet carries no data of its own.
            if (context.player() instanceof ServerPlayer sender) PackEngineCompat.playCharge(sender);
        }
    }

    /** Instant-revives a downed player via an AED. */
    public record AedRevivePacket(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AedRevivePacket> TYPE = new CustomPacketPayload.Type<>(DownedNetwork.id("aed_revive"));
        public static final StreamCodec<FriendlyByteBuf, AedRevivePacket> STREAM_CODEC = StreamCodec.of((b, m) -> b.writeVarInt(m.entityId), b -> new AedRevivePacket(b.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        static void handle(AedRevivePacket m, PacketContext context) {
            if (context.player() instanceof ServerPlayer sender) {
                // Only the main hand is checked, so an AED held in the off hand does not pass this
                // handler.
                ItemStack held = sender.getMainHandItem();
                // Both item checks run before any revive is attempted; for example, an AED that is
                // not charged stops here, and instantRevive is never called.
                if (AedState.isAed(held) && AedState.isCharged(held)) {
                    // authorizeUse runs only when instantRevive returns true, so a revive that
                    // reports failure leads to no AedState call in this handler.
                    if (DownedManager.instantRevive(sender, m.entityId())) {
                        AedState.authorizeUse(sender);
                    }
                }
            }
        }
    }
}
