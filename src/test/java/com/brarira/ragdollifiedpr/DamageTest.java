package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollifiedpr.client.ClientDownedState;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Hits on a downed player are absorbed during the invulnerable ticks, then drain the pool; an empty pool kills on the next tick. */
class DamageTest extends Harness {
    @Test
    void hitsDrainKnockedHealthAfterInvulnerableTicksAndEmptyPoolKillsNextTick() throws Exception {
        run("join amy", "join bo 1 64 0", "hurt amy 25", "tick 39");
        int id = player("amy").getId();
        List<String> log = run("hurt amy 5");
        assertLogged(log, "no effect");
        assertNotLogged(log, "KnockedHealthPacket");

        log = run("tick", "hurt amy 30", "tick");
        assertLogged(log, "packet to amy: KnockedHealthPacket[entityId=" + id + ", remaining=20.0, max=50.0]");
        assertNotLogged(log, "packet to bo: KnockedHealth");
        // The owner's hearts drop, with the lost part kept for the blink.
        assertEquals(20.0F, ClientDownedState.knockedHealth());
        assertEquals(50.0F, ClientDownedState.knockedHealthGhost());

        log = run("hurt amy 25");
        assertLogged(log, "KnockedHealthPacket[entityId=" + id + ", remaining=0.0, max=50.0]");
        assertNotLogged(log, "died");
        assertTrue(player("amy").isAlive());
        log = run("tick");
        assertLogged(log, "amy#" + id + " died (generic_kill)");
        assertLogged(log, "packet to bo: DownedStatePacket[entityId=" + id + ", owner=" + player("amy").getUUID() + ", state=ENDED");
    }
}
