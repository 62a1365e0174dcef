// Stand-in for Minecraft's Player (not shipped with the mod): a living entity with a game mode and overlay messages.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private boolean spectator;

    protected Player(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void sendOverlayMessage(Component message) {
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return true;
    }
}
