package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Hooks;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

/**
 * Boots the mod once per test class (each class runs in its own JVM) on the stand-in host, with the
 * loader its name tells: classes ending in FabricTest run on Fabric, the others on NeoForge. After
 * each test everyone leaves, which ends every downed body and clears the client.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class Harness {
    protected Game game;
    protected Path config;

    @BeforeAll
    void boot() throws Exception {
        config = Files.createTempDirectory("rpr-config");
        game = Game.boot(getClass().getSimpleName().endsWith("FabricTest") ? "fabric" : "neoforge", config);
    }

    @AfterEach
    void everyoneLeaves() throws Exception {
        for (String name : game.names()) {
            if (game.entity(name) instanceof ServerPlayer) {
                game.logout(name);
            }
        }
        game.tick();
    }

    /** Runs scenario lines and answers what the host printed meanwhile. */
    protected List<String> run(String... lines) throws Exception {
        int mark = Hooks.LOG.size();
        for (String line : lines) {
            game.run(line);
        }
        return List.copyOf(Hooks.LOG.subList(mark, Hooks.LOG.size()));
    }

    protected static void assertLogged(List<String> log, String fragment) {
        assertTrue(log.stream().anyMatch(l -> l.contains(fragment)), () -> "no line with \"" + fragment + "\" in " + log);
    }

    protected static void assertNotLogged(List<String> log, String fragment) {
        assertTrue(log.stream().noneMatch(l -> l.contains(fragment)), () -> "a line with \"" + fragment + "\" in " + log);
    }

    protected ServerPlayer player(String name) {
        return game.player(name);
    }
}
