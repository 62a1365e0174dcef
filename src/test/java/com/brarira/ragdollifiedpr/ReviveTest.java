package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Revive by holding use on a body; progress decays when stopped and passes to a new reviver. */
class ReviveTest extends Harness {
    /** The progress values the server sent to this reviver. */
    private static List<Float> progress(List<String> log, String to) {
        return log.stream().filter(l -> l.startsWith("packet to " + to + ": ReviveProgressPacket"))
                .map(l -> Float.parseFloat(l.replaceAll(".*progress=(.*)]", "$1"))).toList();
    }

    @Test
    void holdingUseOnABodyRevivesItAtTheBody() throws Exception {
        List<String> log = run("join alice 0 64 0", "join bob 0 64 1.5", "config common reviveSeconds 1", "tick 40",
                "hurt bob 30", "look alice 0 40", "tick 2", "press use", "tick 10", "frame");
        int bob = player("bob").getId();
        assertLogged(log, "from alice: ReviveInputPacket[entityId=" + bob + "]");
        assertLogged(log, "text [Reviving: 35%]");
        log = run("tick 14", "release use");
        assertLogged(log, "state=REVIVED");
        assertLogged(log, "entity #" + bob + " shown");
        assertEquals(5.0F, player("bob").getHealth()); // reviveHearts 2.5
        assertEquals(1.5, player("bob").getZ());
        assertLogged(run("hurt bob 30"), player("bob") + " died"); // second-chance cooldown
    }

    @Test
    void progressPassesToANewReviverAndDecays() throws Exception {
        run("join ann 0 64 0", "join ben 1.5 64 0", "join cat -1.5 64 0", "config common reviveSeconds 1",
                "config common reviveDecaySeconds 2", "tick 40", "hurt ann 30", "tick 2");
        List<String> log = run("send ben revive_input varint:@ann", "tick 4", "frame");
        assertLogged(log, "text [Being revived: 20%, ");
        assertLogged(log, "fills 14"); // the five give-up bars and the being-revived bar
        log = run("send cat revive_input varint:@ann", "tick 20");
        assertEquals(List.of(), progress(log, "ben"));
        List<Float> p = progress(log, "cat");
        assertEquals(0.25F, p.get(0), 1e-4); // kept, not restarted
        assertEquals(0.55F, p.get(6), 1e-4); // input counts for 7 ticks
        assertEquals(0.525F, p.get(7), 1e-4); // then drains over reviveDecaySeconds
        assertLogged(log, "paused=false");
        log = run("tick 10");
        assertLogged(log, "to cat: ReviveProgressPacket[entityId=" + player("ann").getId() + ", progress=0.0]");
        assertNotLogged(log, "REVIVED");
    }
}
