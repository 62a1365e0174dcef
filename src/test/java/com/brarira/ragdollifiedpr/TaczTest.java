/*
 * Checks that TaCZ shots are cancelled for a downed or towing shooter, and that
 * blockActionsWhileKnocked decides only the downed case. With the setting false, downed players
 * fire, but a towing player is still cancelled on the server. Each shoot command logs either that
 * the shot fired or on which side it was cancelled.
 */
package com.brarira.ragdollifiedpr;

import java.util.List;
import org.junit.jupiter.api.Test;

/** TaCZ gun events are cancelled for a downed (hands blocked) or towing shooter, on the server and the client. */
class TaczTest extends Harness {
    @Test
    void gunsRespectDownedAndTowingShooters() throws Exception {
        run("join alice 0 64 0", "join bob 0 64 1.5", "join carol 3 64 0", "config common blockActionsWhileKnocked true", "tick 40");
        assertLogged(run("shoot alice"), "alice fired");
        // Looking down at bob, one and a half blocks ahead, while sneaking and pressing use is
        // what leaves alice towing him for the next assertion.
        run("hurt bob 30", "hurt carol 30", "look alice 0 40", "sneak alice on", "tick 2", "press use", "release use", "tick 2");
        assertLogged(run("shoot carol"), "shot cancelled on the server"); // downed
        assertLogged(run("shoot alice"), "shot cancelled on the client"); // towing
        assertLogged(run("hurt alice 30", "tick 2", "shoot alice"), "shot cancelled on the client"); // downed
    }

    @Test
    void handsAllowedWhileDownedButNotWhileTowing() throws Exception {
        run("join ann 0 64 0", "join ben 0 64 1.5", "join cat 1 64 1.5", "config common blockActionsWhileKnocked false", "tick 40",
                "hurt ann 30", "hurt ben 30", "tick 2");
        List<String> log = run("shoot ann", "shoot ben", "send cat drag_request varint:@ben byte:0 bool:true", "tick", "shoot cat");
        assertLogged(log, "ann fired");
        assertLogged(log, "ben fired");
        assertLogged(log, "shot cancelled on the server"); // towing
    }
}
