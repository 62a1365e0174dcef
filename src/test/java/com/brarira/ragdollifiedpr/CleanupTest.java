/*
 * Checks that logging out this client's player clears all client-side downed state. The test first
 * sets up every part of that state: mia downed with only a 5-second bleed-out, so the screen
 * desaturates, ned dragging her, and ola downed and hidden as a ragdoll. After the logout it
 * checks that the downed and drag lists are empty, no ragdoll is hidden, the knocked health max is
 * -1, and neither a post effect nor a ragdoll camera remains.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.api.Ragdolls;
import com.brarira.ragdollifiedpr.client.ClientDownedState;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Leaving a world leaves no client state behind (the server's values: ConfigTest). */
class CleanupTest extends Harness {
    @Test
    void leavingTheWorldClearsEveryPieceOfClientState() throws Exception {
        // mia, this client, is downed with little time left and dragged by ned; ola lies downed too.
        run("config common downedSeconds 5", "tick 40", "join mia 0 64 0", "join ned 0 64 2", "join ola 3 64 0", "tick 2",
                "hurt mia 30", "hurt ola 30", "tick 3", "look ned 180 0", "send ned drag_request varint:@mia byte:0 bool:true", "tick 3");
        int mia = player("mia").getId();
        int ola = player("ola").getId();
        assertLogged(run("frame"), "post effect ragdollifiedpr:desaturate_");
        assertTrue(ClientDownedState.hasKnockedHealth() && ClientDownedState.drag(mia) != null && Ragdolls.isHidden(ola));

        List<String> log = run("logout mia");
        // ola's hidden entity is shown again at logout, and the log line proves it.
        assertLogged(log, "entity #" + ola + " shown");
        assertFalse(ClientDownedState.downed().iterator().hasNext());
        assertFalse(ClientDownedState.drags().iterator().hasNext());
        assertFalse(Ragdolls.isHidden(mia) || Ragdolls.isHidden(ola));
        assertEquals(-1, ClientDownedState.knockedHealthMax());
        assertNull(game.mc.gameRenderer.currentPostEffect());
        assertNull(Ragdolls.cameraPosition());
        // Sets downedSeconds back to 60, so later tests in the same JVM start from that value.
        run("config common downedSeconds 60", "tick 40");
    }
}
