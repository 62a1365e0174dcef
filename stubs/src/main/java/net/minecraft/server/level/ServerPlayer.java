// Stand-in for Minecraft's ServerPlayer (not shipped with the mod): the server's player, its connection and overlay messages.
package net.minecraft.server.level;

import host.Hooks;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        super(server.overworld(), uuid, name, -1);
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    @Override
    public void sendOverlayMessage(Component message) {
        // Only writes the text to the host log; a real server player sends it to the client
        // instead.
        Hooks.log("overlay to " + getName().getString() + ": " + message.getString());
    }
}
