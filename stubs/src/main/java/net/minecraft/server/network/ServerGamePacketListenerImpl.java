// Stand-in for Minecraft's ServerGamePacketListenerImpl (not shipped with the mod): a player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.teleportTo(x, y, z);
        player.setRot(yaw, pitch);
    }
}
