/*
 * Covers when a lethal hit downs a player and when it kills outright, here on NeoForge. All tests
 * in the class share one booted game, so each config edit is followed by 40 ticks and undone at
 * the end of its test. A downed player keeps 1 health, everyone is sent STARTED, and only the
 * player himself gets the knocked pool. A totem, the void with voidSkipsDowned, spectator mode,
 * being alone, respawn grace and the second-chance cooldown each let the hit kill instead.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** A lethal hit downs the player instead, except where the rules say it must not. */
class DownedTest extends Harness {
    private String started(String name) {
        // The line is left without its closing bracket, so fields after the state do not affect
        // the match.
        return "DownedStatePacket[entityId=" + player(name).getId() + ", owner=" + player(name).getUUID() + ", state=STARTED";
    }

    @Test
    void lethalHitDownsWithLaunchHealthStateKnockedHealthAndShakesOffMobs() throws Exception {
        // The wolf targets ben, and 19.5 damage leaves ben at 0.5 health, so the later 5 is
        // lethal; with mobsTargetDowned false, both of the wolf's targets must be cleared once ben
        // goes down.
        run("config common mobsTargetDowned false", "tick 40", "join amy", "join ben 1 64 0", "mob wolf 3 64 0",
                "target wolf ben", "hurt ben 19.5", "tick 10", "knockback ben 0.5");
        // The explosion at x 4 launches ben, who stands at x 1, toward negative x.
        List<String> log = run("hurt ben 5 explosion 4 64 0", "status wolf");
        int id = player("ben").getId();
        // The launch (-10, 8, 0) per second is held to 12 blocks a second.
        assertLogged(log, "ragdoll #" + id + " started at (1.00, 64.00, 0.00) launch (-9.37, 7.50, 0.00) blast at (4.00, 64.00, 0.00)");
        assertLogged(log, "packet to amy: " + started("ben"));
        assertLogged(log, "packet to ben: " + started("ben"));
        assertLogged(log, "packet to ben: KnockedHealthPacket[entityId=" + id + ", remaining=50.0, max=50.0]");
        assertNotLogged(log, "packet to amy: KnockedHealth");
        assertLogged(log, "target null, brain target null");
        assertEquals(1.0F, player("ben").getHealth());
        assertTrue(player("ben").isAlive());
        run("config common mobsTargetDowned true", "tick 40");
    }

    @Test
    void noDownOnNonLethalHitTotemVoidOrSpectator() throws Exception {
        run("join cat", "join dan 1 64 0", "join eve 2 64 0", "join fay 3 64 0", "absorb dan 4");
        // 23 is less than health 20 plus absorption 4; 1 is then exactly lethal.
        List<String> log = run("hurt dan 23", "give eve totem off", "hurt eve 25", "spectator fay on", "hurt fay 25");
        assertEquals(1.0F, player("dan").getHealth());
        assertLogged(log, "eve#" + player("eve").getId() + " used a totem of undying");
        assertLogged(log, "fay#" + player("fay").getId() + " died (generic)");
        assertNotLogged(log, "state=STARTED");
        // The 20 ticks let the earlier hit's invulnerability pass, so the 1-point hit lands and is
        // lethal.
        assertLogged(run("tick 20", "hurt dan 1"), started("dan"));
        // The void bypasses a totem, so it downs, unless voidSkipsDowned.
        run("give cat totem", "tick 20");
        assertLogged(run("hurt cat 25 void"), started("cat"));
        log = run("config common voidSkipsDowned true", "tick 40", "hurt eve 25 void");
        assertLogged(log, "eve#" + player("eve").getId() + " died (out_of_world)");
        assertNotLogged(log, "state=STARTED");
        run("config common voidSkipsDowned false", "config common totemPreventsDowned false", "tick 40");
        // With totemPreventsDowned false, a held totem no longer stops the down.
        assertLogged(run("join gia 4 64 0", "give gia totem", "hurt gia 25"), started("gia"));
        run("config common totemPreventsDowned true", "tick 40");
    }

    @Test
    void aloneInSingleplayerDiesUnlessConfigured() throws Exception {
        // gil is the only player here and dies, because disableInSingleplayer is on.
        assertLogged(run("join gil", "hurt gil 25"), "died (generic)");
        run("respawn gil", "tick 40", "config common disableInSingleplayer false", "tick 40");
        assertLogged(run("hurt gil 25"), started("gil"));
        run("config common disableInSingleplayer true", "tick 40");
    }

    @Test
    void respawnGraceAndSecondChanceCooldownLetTheHitKill() throws Exception {
        // 39 ticks after the respawn ivy is still in the respawn grace, so the lethal hit kills;
        // after 40 ticks it downs instead.
        run("join hal", "join ivy 1 64 0", "hurt ivy 25", "respawn ivy", "tick 39");
        assertLogged(run("hurt ivy 25"), "died (generic)");
        run("respawn ivy", "tick 40");
        assertLogged(run("hurt ivy 25"), started("ivy"));
        // Revived by hal (reviveSeconds 1) with a 2 s second chance: downed again only after it.
        run("config common reviveSeconds 1", "config common secondChanceCooldownSeconds 2", "tick 40");
        // Inputs 7 ticks apart keep the revive going: 7 + 7 + 5 ticks, plus the tick below, make
        // the 20 ticks of reviveSeconds 1.
        String[] revive = {"send hal revive_input varint:@ivy", "tick 7", "send hal revive_input varint:@ivy", "tick 7",
                "send hal revive_input varint:@ivy", "tick 5"};
        run(revive);
        assertLogged(run("tick 1"), "state=REVIVED");
        // Only 39 ticks have passed since the revive, one short of the 40 ticks in the 2-second
        // cooldown, so the hit kills.
        List<String> log = run("tick 39", "hurt ivy 25");
        assertLogged(log, "died (generic)");
        assertNotLogged(log, "state=STARTED");
        run("respawn ivy", "tick 40", "hurt ivy 25");
        run(revive);
        assertLogged(run("tick 1", "tick 40", "hurt ivy 25"), started("ivy"));
        run("config common reviveSeconds 10", "config common secondChanceCooldownSeconds 120", "tick 40");
    }
}
