// Stand-in for Minecraft's MinecraftServer (not shipped with the mod): the integrated server's level, players and tick count.
package net.minecraft.server;

import host.Hooks;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Level level = new Level(this);
    private final PlayerList playerList = new PlayerList();
    private final boolean singleplayer;
    private int tickCount;

    public MinecraftServer(boolean singleplayer) {
        this.singleplayer = singleplayer;
    }

    public Level overworld() {
        return level;
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    /** One server tick: entities move, then the end-of-tick hooks run. */
    public void tick() {
        tickCount++;
        level.setGameTime(level.getGameTime() + 1);
        for (Entity entity : level.entities()) {
            entity.tick();
        }
        Hooks.serverTickEnd(this);
    }
}
