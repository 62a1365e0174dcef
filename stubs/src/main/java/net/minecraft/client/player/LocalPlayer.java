// Stand-in for Minecraft's LocalPlayer (not shipped with the mod): the client's own player.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }
}
