/*
 * Drives join, logout, respawn and lethal-damage commands and checks which downed-state, timer,
 * drag and cleanup packets the other players receive. It also checks whether a body's ragdoll is
 * removed, left lying or timed out. The state helper builds the shared start of a
 * DownedStatePacket line, so an assertion matches it whatever the remaining fields hold.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.brarira.ragdollified.api.Ragdolls;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Joins, logouts, respawns and real deaths around downed bodies. */
class SessionTest extends Harness {
    /**
     * Stops after the state field, so the numeric fields that follow it in the packet go
     * unchecked.
     */
    private String state(String name, String state) {
        return "DownedStatePacket[entityId=" + player(name).getId() + ", owner=" + player(name).getUUID() + ", state=" + state;
    }

    @Test
    void joiningPlayerGetsEveryBodyTimerAndDragButNotTheKnockedHealth() throws Exception {
        run("join amy", "join bo 1 64 0", "join cy 2 64 0", "join dee 3 64 0", "hurt bo 25", "tick 2", "hurt dee 25",
                "send cy drag_request varint:@bo byte:0 bool:true", "tick 3");
        int bo = player("bo").getId();
        List<String> log = run("join ed");
        assertLogged(log, "packet to ed: " + state("bo", "STARTED"));
        assertLogged(log, "packet to ed: " + state("dee", "STARTED"));
        // bo went down two ticks before dee, and three more ticks followed the drag request, so
        // bo's timer reads 2 + 3 = 5 and dee's reads 3.
        assertLogged(log, "packet to ed: TimerStatePacket[entityId=" + bo + ", elapsedTicks=5, paused=false]");
        assertLogged(log, "packet to ed: TimerStatePacket[entityId=" + player("dee").getId() + ", elapsedTicks=3, paused=false]");
        assertLogged(log, "packet to ed: DragStatePacket[entityId=" + bo + ", dragger=" + player("cy").getUUID() + ", part=0");
        assertNotLogged(log, "KnockedHealth");
    }

    @Test
    void loggingOutWhileDownedIsDeath() throws Exception {
        run("join fay", "join gus 1 64 0", "hurt gus 25", "tick");
        String ended = state("gus", "ENDED"), gus = "gus#" + player("gus").getId();
        String cleanup = "RespawnCleanupPacket[owner=" + player("gus").getUUID() + ", formerEntityId=" + player("gus").getId();
        List<String> log = run("logout gus");
        assertLogged(log, gus + " died (generic_kill)");
        assertLogged(log, "packet to fay: " + ended);
        assertLogged(log, "packet to fay: " + cleanup + ", releaseRagdoll=true]");
    }

    @Test
    void respawningEndsTheDownedStateAndStartsTheGrace() throws Exception {
        run("join hal", "join ivy 1 64 0", "hurt ivy 25", "tick");
        int old = player("ivy").getId();
        String cancelled = state("ivy", "CANCELLED");
        List<String> log = run("respawn ivy");
        assertLogged(log, "packet to hal: " + cancelled);
        assertLogged(log, "ragdoll #" + old + " removed");
        assertLogged(log, "packet to hal: RespawnCleanupPacket[owner=" + player("ivy").getUUID() + ", formerEntityId=" + old + ", releaseRagdoll=true]");
        // Damage right after respawn kills outright as plain generic damage instead of downing ivy
        // again, which is the grace the test name refers to.
        assertLogged(run("hurt ivy 25"), "died (generic)");
    }

    @Test
    void realDeathLeavesTheBodyLyingUntilItsDeathLifetimeRunsOut() throws Exception {
        run("join jo", "join kim 1 64 0", "hurt kim 25", "tick 40", "hurt kim 60");
        int kim = player("kim").getId();
        List<String> log = run("tick", "tick 150");
        assertLogged(log, "kim#" + kim + " died (generic_kill)");
        // The trailing space stops the id from matching as the prefix of a longer id. Across these
        // 151 ticks neither a removal nor a time-out may be logged for kim's body.
        assertNotLogged(log, "ragdoll #" + kim + " ");
        assertNotNull(Ragdolls.get(kim));
        assertLogged(run("respawn kim", "tick 100"), "ragdoll #" + kim + " timed out");
    }
}
