// Stand-in for Minecraft's Level (not shipped with the mod): one side's entities and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Counts as client side exactly when built without a server, and its level data is never hardcore.
 */
public class Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final MinecraftServer server;
    private final Data levelData = new Data(false);
    private long gameTime;

    public record Data(boolean isHardcore) {
    }

    public Level(MinecraftServer server) {
        this.server = server;
    }

    public boolean isClientSide() {
        return server == null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public Data getLevelData() {
        return levelData;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            // An entity counts when its position lies in the box; the game tests whether its
            // bounding box meets the box.
            if (type.isInstance(e) && box.contains(e.position()) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
}
