// Stand-in for Minecraft's AbstractClientPlayer (not shipped with the mod): a player on the client, with its skin.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AbstractClientPlayer extends Player {
    public record Skin(Texture body) {
    }

    public record Texture(Identifier texturePath) {
    }

    public AbstractClientPlayer(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }

    public Skin getSkin() {
        return new Skin(new Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")));
    }
}
