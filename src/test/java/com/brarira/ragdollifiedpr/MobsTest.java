package com.brarira.ragdollifiedpr;

import org.junit.jupiter.api.Test;

/** With mobsTargetDowned false, mobs lose a downed player and cannot take one as target. */
class MobsTest extends Harness {
    @Test
    void mobsLetGoOfADownedPlayer() throws Exception {
        run("join alice 0 64 0", "join bob 1.5 64 0", "config common mobsTargetDowned false", "tick 40",
                "mob zombie 5 64 0");
        String alice = player("alice").toString();
        assertLogged(run("target zombie alice"), "target " + alice + ", brain target " + alice);
        run("hurt alice 30");
        assertLogged(run("status zombie"), "target null, brain target null"); // shaken off on going down
        // the change-target event refuses the mob; the brain memory it set anyway goes on the next sweep
        assertLogged(run("target zombie alice"), "target null, brain target " + alice);
        assertLogged(run("tick 5", "status zombie"), "target null, brain target null");
    }

    @Test
    void mobsKeepADownedPlayerWhenAllowed() throws Exception {
        run("join ann 0 64 0", "join ben 1.5 64 0", "config common mobsTargetDowned true", "tick 40",
                "mob husk 5 64 0", "hurt ann 30", "target husk ann", "tick 5");
        String ann = player("ann").toString();
        assertLogged(run("status husk"), "target " + ann + ", brain target " + ann);
    }
}
