/*
 * Drives the AED scenarios through run, which replays scenario lines on one game and returns the
 * lines the host logged, so each check is a log fragment, a tooltip or a player's health. A player
 * holding the AED charges it, by holding R or by sending charge_aed directly, and then revives a
 * nearby player who was downed by a 30-point hit. The outcome of each test depends on how many
 * ticks pass between the charge, the revive request and the use.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The AED is charged with R through PackEngine and revives a body at once; refusals, the 5-tick authorization, charge tracking. */
class AedTest extends Harness {
    @Test
    void chargedAedRevivesABodyAtOnce() throws Exception {
        // bob stands 1.5 blocks away along z and is downed; alice looks down with pitch 40 before
        // her presses.
        run("join alice 0 64 0", "join bob 0 64 1.5", "give alice aed", "hurt bob 30", "look alice 0 40", "tick 2");
        // Holding R for 5 ticks sends ChargeAedPacket and plays the pack's charge animation; the
        // tooltip then shows Charged with all 5 uses left.
        List<String> log = run("press r", "tick 5", "release r", "tooltip");
        assertLogged(log, "from alice: ChargeAedPacket");
        assertLogged(log, "packengine: alice plays charge");
        assertLogged(log, "tooltip [packengine:rpr_aed, Uses: 5/5, Charged]");
        log = run("press use", "tick 2", "release use", "tooltip");
        assertLogged(log, "from alice: AedRevivePacket[entityId=" + player("bob").getId() + "]");
        assertLogged(log, "state=REVIVED");
        // The revive leaves bob at 5 health and costs one use of the AED, from 5/5 to 4/5, and the
        // charge is spent with it.
        assertEquals(5.0F, player("bob").getHealth());
        assertLogged(log, "tooltip [packengine:rpr_aed, Uses: 4/5, Not charged]");
    }

    @Test
    void refusalsAndTheAuthorizationWindow() throws Exception {
        run("join ann 0 64 0", "join ben 0 64 1.5", "join cat 0 64 -1.5", "give ann aed");
        // Using the AED before any charge only shows an overlay message.
        assertLogged(run("use ann"), "overlay to ann: The AED is not charged");
        run("hurt ben 30", "hurt cat 30", "press r", "tick 5", "release r");
        List<String> log = run("send ann aed_revive varint:@ben", "tick 6", "use ann", "tooltip");
        assertLogged(log, "state=REVIVED"); // revived at once, but the use came a tick too late
        assertLogged(log, "overlay to ann: No downed player to revive");
        assertLogged(log, "Charged]");
        // Here only 5 ticks pass before the use, so the use still counts: it damages the AED by
        // one and spends the charge.
        log = run("send ann aed_revive varint:@cat", "tick 5", "use ann", "tooltip");
        assertLogged(log, player("ann") + " used packengine:rpr_aed damage 1/5");
        assertLogged(log, "Not charged]");
    }

    @Test
    void chargeCountsDownAndIsLostWhenThePackLeavesTheHand() throws Exception {
        run("join amy 0 64 0", "join bo 0 64 1.5", "give amy aed");
        // A charge sent directly is not yet set after 3 ticks.
        assertLogged(run("send amy charge_aed", "tick 3", "tooltip"), "Not charged]");
        assertLogged(run("tick", "tooltip"), "Charged]"); // the 4 ticks of the animation
        // The second give comes while the charge is running, and the charge is lost: 5 more ticks,
        // more than the 4 the animation needs, still show Not charged.
        run("give amy aed", "send amy charge_aed", "tick 2", "give amy aed");
        assertLogged(run("tick 5", "tooltip"), "Not charged]");
    }
}
