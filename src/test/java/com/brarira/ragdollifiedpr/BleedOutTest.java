package com.brarira.ragdollifiedpr;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The bleed-out timer counts only unpaused ticks, pauses while a revive is active, and kills at its end. */
class BleedOutTest extends Harness {
    @Test
    void timerPausesDuringReviveAndKillsAfterItsUnpausedTicks() throws Exception {
        run("config common downedSeconds 5", "tick 40", "join amy", "join bo 1 64 0", "hurt bo 25", "tick 50");
        int id = player("bo").getId();
        List<String> log = run("send amy revive_input varint:@bo", "tick 7");
        assertLogged(log, "packet to amy: TimerStatePacket[entityId=" + id + ", elapsedTicks=50, paused=true]");
        assertLogged(log, "packet to bo: TimerStatePacket[entityId=" + id + ", elapsedTicks=50, paused=true]");
        // Input stops: the revive decays and the timer runs again from where it stopped.
        assertLogged(run("tick"), "TimerStatePacket[entityId=" + id + ", elapsedTicks=50, paused=false]");
        assertNotLogged(run("tick 48"), "died");
        assertLogged(run("tick"), "bo#" + id + " died (generic_kill)");
    }
}
