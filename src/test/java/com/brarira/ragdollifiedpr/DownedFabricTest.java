/*
 * Runs the downing rules on the Fabric hooks and expects the same results as the NeoForge tests;
 * Harness picks Fabric because the class name ends in FabricTest. A 25-point hit downs bo, leaving
 * him at 1 health with a full 50-point knocked pool and STARTED sent to the others. A later hit
 * drains the pool, and he dies on the next tick. A non-lethal hit, a totem, and the void with
 * voidSkipsDowned each leave the player not downed.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Going down on Fabric (ALLOW_DAMAGE, ALLOW_DEATH, LIVING_DEATH): the same rules as on NeoForge. */
class DownedFabricTest extends Harness {
    @Test
    void lethalHitDownsAndTheLaterDeathRunsAsOnNeoForge() throws Exception {
        run("join amy", "join bo 1 64 0");
        int id = player("bo").getId();
        List<String> log = run("hurt bo 25");
        assertLogged(log, "packet to amy: DownedStatePacket[entityId=" + id + ", owner=" + player("bo").getUUID() + ", state=STARTED");
        assertLogged(log, "packet to bo: KnockedHealthPacket[entityId=" + id + ", remaining=50.0, max=50.0]");
        assertTrue(player("bo").isAlive());
        assertEquals(1.0F, player("bo").getHealth());
        // The 40 ticks let the invulnerable ticks after going down pass, so the 60-point hit
        // drains the whole 50-point pool and the death follows on the next tick.
        log = run("tick 40", "hurt bo 60", "tick");
        assertLogged(log, "bo#" + id + " died (generic_kill)");
        assertLogged(log, "packet to amy: DownedStatePacket[entityId=" + id + ", owner=" + player("bo").getUUID() + ", state=ENDED");
    }

    @Test
    void nonLethalHitTotemAndVoidDoNotDown() throws Exception {
        run("join cy", "join dee 1 64 0", "join eve 2 64 0", "config common voidSkipsDowned true", "tick 40", "give eve totem");
        List<String> log = run("hurt dee 19", "hurt eve 25", "hurt cy 25 void");
        // 19 damage against 20 health leaves dee at 1, which is not lethal.
        assertEquals(1.0F, player("dee").getHealth());
        assertLogged(log, "eve#" + player("eve").getId() + " used a totem of undying");
        assertLogged(log, "cy#" + player("cy").getId() + " died (out_of_world)");
        assertNotLogged(log, "state=STARTED");
        run("config common voidSkipsDowned false", "tick 40");
    }
}
