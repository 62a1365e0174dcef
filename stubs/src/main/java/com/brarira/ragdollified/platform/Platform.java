// Stand-in for the parent ragdoll mod's Platform (not shipped with the mod): the config folder, the side, and every packet carried as bytes through its own codec to the handler of its direction.
package com.brarira.ragdollified.platform;

import com.brarira.ragdollified.network.ModNetwork;
import com.brarira.ragdollified.network.PacketContext;
import host.Hooks;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Platform {
    private static final Platform INSTANCE = new Platform();
    private final Map<Identifier, ModNetwork.Payload<?>> payloads = new HashMap<>();
    private final Queue<Runnable> toServer = new ArrayDeque<>();
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    private Path configDir = Path.of("config");
    private boolean client;
    private MinecraftServer server;
    /** The server player whose client is this process's client, or null. */
    private UUID localPlayer;

    public static Platform get() {
        return INSTANCE;
    }

    public Path configDir() {
        return configDir;
    }

    public boolean isClient() {
        return client;
    }

    public void setUp(Path configDir, boolean client) {
        this.configDir = configDir;
        this.client = client;
    }

    public void connect(MinecraftServer server, UUID localPlayer) {
        this.server = server;
        this.localPlayer = localPlayer;
        if (localPlayer == null) {
            toClient.clear();
        }
    }

    public void registerPayloads(String version, boolean optional, List<ModNetwork.Payload<?>> list) {
        for (ModNetwork.Payload<?> payload : list) {
            if (payloads.putIfAbsent(payload.type().id(), payload) != null) {
                throw new IllegalStateException("Duplicate payload " + payload.type().id());
            }
        }
        Hooks.log("payloads registered (version " + version + "): " + list.size());
    }

    public void sendToServer(CustomPacketPayload packet) {
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(localPlayer);
        if (sender != null) {
            sendFromClient(sender, packet);
        }
    }

    /** What a player's own client sends: also used by the host for players with no client here. */
    public void sendFromClient(ServerPlayer sender, CustomPacketPayload packet) {
        CustomPacketPayload copy = carry(packet, ModNetwork.Direction.TO_SERVER);
        Hooks.log("packet to server from " + sender.getName().getString() + ": " + copy);
        toServer.add(() -> handle(copy, sender));
    }

    public void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        CustomPacketPayload copy = carry(packet, ModNetwork.Direction.TO_CLIENT);
        Hooks.log("packet to " + player.getName().getString() + ": " + copy);
        // Only this process's own local player, on a client, ever gets the packet in this stub;
        // for any other player it is encoded, decoded and logged, then dropped, whereas a loader's
        // networking would send it over that player's connection.
        if (client && player.getUUID().equals(localPlayer)) {
            toClient.add(() -> handle(copy, Minecraft.getInstance().player));
        }
    }

    public void sendToTrackingAndSelf(ServerPlayer anchor, CustomPacketPayload packet) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (player.level() == anchor.level()) sendToPlayer(player, packet);
        }
    }

    public void sendToAllPlayers(CustomPacketPayload packet) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            sendToPlayer(player, packet);
        }
    }

    /** Hands the queued packets of one direction to their handlers. */
    public void deliver(boolean toTheServer) {
        Queue<Runnable> queue = toTheServer ? toServer : toClient;
        // Packets sit in a queue until the host calls this for their direction, rather than
        // arriving over a connection on their own; taking the size first runs only what was queued
        // when the call began, so a reply sent by a handler waits for the next call.
        for (int n = queue.size(); n > 0; n--) {
            queue.poll().run();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void handle(CustomPacketPayload packet, Player player) {
        ModNetwork.Payload<T> payload = (ModNetwork.Payload<T>) payloads.get(packet.type().id());
        payload.handler().accept((T) packet, new PacketContext(player));
    }

    /** Writes the packet with its codec and reads back the copy the other side gets. */
    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> CustomPacketPayload carry(CustomPacketPayload packet, ModNetwork.Direction direction) {
        ModNetwork.Payload<T> payload = (ModNetwork.Payload<T>) payloads.get(packet.type().id());
        if (payload == null) {
            throw new IllegalStateException("Unregistered payload " + packet.type().id());
        }
        if (payload.direction() != direction) {
            throw new IllegalStateException(packet.type().id() + " is not a " + direction + " payload");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        payload.codec().encode(buf, (T) packet);
        T copy = payload.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(packet.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    /** Decodes bytes as if a client had sent them, for the host's players that have no client here. */
    public CustomPacketPayload decode(Identifier id, RegistryFriendlyByteBuf buf) {
        return payloads.get(id).codec().decode(buf);
    }
}
