/*
 * Checks what a downed player's own client allows, and that towing a body blocks the tower's
 * hands. With blockActionsWhileKnocked on, attack and use are blocked, movement is frozen and the
 * hands are hidden. With it off, use works and the hands render, but attack stays blocked.
 * Dragging blocks both of the dragger's hands on the server even with the config off.
 */
package com.brarira.ragdollifiedpr;

import java.util.List;
import org.junit.jupiter.api.Test;

/** A downed local player's hands and movement; towing blocks both hands. */
class HandsTest extends Harness {
    @Test
    void downedLocalPlayerHasNoHandsAndCannotMove() throws Exception {
        run("join alice 0 64 0", "join bob 1.5 64 0", "config common blockActionsWhileKnocked true",
                "config client hideHudWhenDowned true", "tick 40");
        // Before alice is downed, attack swings, which gives the baseline for the blocked case.
        assertLogged(run("attack"), "attack swung");
        List<String> log = run("hurt alice 30", "tick 2", "attack", "press use", "release use", "move alice 1 0", "frame");
        assertLogged(log, "attack blocked");
        assertLogged(log, "use blocked on the client");
        assertLogged(log, "movement frozen");
        assertLogged(log, "hands hidden");
        log = run("config common blockActionsWhileKnocked false", "config client hideHudWhenDowned false", "tick 40",
                "attack", "press use", "release use", "tick", "frame");
        assertLogged(log, "attack blocked"); // always
        assertLogged(log, player("alice") + " used");
        assertLogged(log, "hands: [");
    }

    @Test
    void towingBlocksBothHands() throws Exception {
        run("join ann 0 64 0", "join ben 0 64 1.5", "config common blockActionsWhileKnocked false", "tick 40",
                "hurt ben 30", "look ann 0 40", "sneak ann on", "tick 2");
        List<String> log = run("press use", "release use", "tick 2", "attack", "use ann");
        assertLogged(log, "from ann: DragRequestPacket");
        assertLogged(log, "attack blocked");
        assertLogged(log, "use blocked on the server for " + player("ann"));
    }
}
