/*
 * Tests dragging a downed player by a body part, from the client's request to the server's
 * DragStatePacket. A sneaking player's client picks the part from where the player looks and sends
 * DragRequestPacket. The server accepts only part 0 or a leg part, from 5 blocks or nearer, when
 * dragging is allowed and nobody else holds the body, and then slows the dragger and blocks his
 * hands. A drag ends after 30 ticks without a new request or once the dragger is more than 7
 * blocks away; the dragged player's own client reports the body's position back.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Dragging a downed body by its head or legs. */
class DragTest extends Harness {
    /** The start of a DragStatePacket line as the body's owner gets it. */
    private String dragOf(String body, String dragger) {
        // The line stops before the part, so callers append the part they expect.
        return "packet to " + body + ": DragStatePacket[entityId=" + player(body).getId() + ", dragger=" + player(dragger).getUUID();
    }

    @Test
    void sneakRightClickDragsSlowsTheDraggerAndRightClickLetsGo() throws Exception {
        run("join bob 0 64 0", "join alice 0 64 2", "tick 2", "hurt alice 30", "tick 3");
        int alice = player("alice").getId();
        // bob, this client, sneaks and right-clicks alice's left leg
        List<String> log = run("sneak bob on", "look bob -3 40", "press use", "release use", "tick 1", "status bob",
                "move bob 1 0", "jump bob", "turn 10 0", "attack", "use bob", "frame", "tick 40");
        // Part 5 is the left leg that bob looks at.
        assertLogged(log, "packet to server from bob: DragRequestPacket[entityId=" + alice + ", part=5, dragging=true]");
        assertLogged(log, dragOf("alice", "bob") + ", part=5,");
        // The dragger's speed is the normal 0.100 times 0.45, which gives 0.045.
        assertLogged(log, "speed 0.045");
        assertLogged(log, "(speed x0.45)");
        // Jump power is scaled by the same factor: 0.420 times 0.45 gives 0.189.
        assertLogged(log, "jumps with power 0.189");
        assertLogged(log, "look turned x0.45");
        assertLogged(log, "attack blocked");
        assertLogged(log, "use blocked on the server for bob");
        assertLogged(log, "hands: [right grip, left grip]");
        assertNotLogged(log, "dragging=false"); // this client keeps the drag alive past the 30-tick timeout

        // A second press of use lets go with part 0 and dragging false, and speed and jump power
        // go back to 0.100 and 0.420.
        log = run("press use", "tick 1", "status bob", "jump bob");
        assertLogged(log, "DragRequestPacket[entityId=" + alice + ", part=0, dragging=false]");
        assertLogged(log, "dragging=false]");
        assertLogged(log, "speed 0.100");
        assertLogged(log, "jumps with power 0.420");
    }

    @Test
    void aDraggedLocalBodyFollowsTheDraggersHandsAndMovesThePlayer() throws Exception {
        run("join cara 0 64 0", "join dan 0 64 3", "tick 2", "hurt cara 30", "tick 3", "look dan 180 0",
                "send dan drag_request varint:@cara byte:0 bool:true", "tick 10");
        // dan moves 3 blocks further away; cara's client, which owns the dragged body, sends
        // BodyPositionPacket, and her z passes 4.5 as she follows him.
        List<String> log = run("tp dan 0 64 6", "tick 10", "frame");
        assertLogged(log, "packet to server from cara: BodyPositionPacket[entityId=" + player("cara").getId());
        assertTrue(player("cara").getZ() > 4.5, () -> "cara stayed at " + player("cara").position());
        assertLogged(log, player("dan") + " arms reach");
    }

    @Test
    void theServerTakesOneBodyStepATick() throws Exception {
        run("join ada 5 64 5", "join ben 0 64 0", "tick 2", "hurt ben 30", "tick 3");
        String step = "send ben body_position varint:@ben double:%d double:64.15 double:0";
        // Two position requests put ben at x 7 and then x 14 before one tick; only the first is
        // applied, so x is exactly 7.
        run(String.format(step, 7), String.format(step, 14), "tick 1");
        assertTrue(player("ben").getX() == 7.0, () -> "ben moved to " + player("ben").position());
    }

    @Test
    void theClientPullsAnArmByTheHeadAndTheTorsoByTheNearestEnd() throws Exception {
        run("join eli 0 64 0", "join fay 0 64 2", "tick 2", "hurt fay 30", "tick 3", "sneak eli on");
        int fay = player("fay").getId();
        // the right arm (-0.35, 64.15, 2.3), then the torso (0, 64.15, 2.2) from nearer the right leg
        assertLogged(run("look eli 8.65 32.3", "press use"), "DragRequestPacket[entityId=" + fay + ", part=0, dragging=true]");
        assertLogged(run("tp eli -0.3 64 0", "look eli -7.77 33.5", "press use"), "DragRequestPacket[entityId=" + fay + ", part=4, dragging=true]");
    }

    @Test
    void theServerRefusesOtherPartsFarDraggersAndDisabledDragging() throws Exception {
        run("join gil 0 64 5.1", "join hue 0 64 0", "join ivy 0 64 -1", "tick 2", "hurt hue 30", "tick 1");
        String request = "send gil drag_request varint:@hue byte:%d bool:true";
        // The first request comes from 5.1 blocks away; gil then moves to 5 blocks and asks for
        // parts 1, 2 and 200, which all fail.
        List<String> log = run(String.format(request, 0), "tick 1", "tp gil 0 64 5",
                String.format(request, 1), String.format(request, 2), String.format(request, 200), "tick 1");
        assertNotLogged(log, "DragStatePacket"); // out of range (5.1 > 5), then the torso, an arm, and 200 read as -56

        // gil, this client, sneaks and looks at hue's head
        log = run("config common allowDragging false", "tick 40", "look gil 180 19", "sneak gil on", "press use",
                String.format(request, 5), "tick 1");
        assertNotLogged(log, "part=0, dragging=true"); // this client does not ask
        assertNotLogged(log, "DragStatePacket");

        log = run("config common allowDragging true", "tick 40", "press use", "tick 1",
                "send ivy drag_request varint:@hue byte:0 bool:true", "tick 1");
        assertLogged(log, dragOf("hue", "gil") + ", part=0,");
        assertNotLogged(log, "dragger=" + player("ivy").getUUID()); // nobody takes over a held body
    }

    @Test
    void aDragEndsAfter30TicksWithoutInputOrBeyond7Blocks() throws Exception {
        run("join jo 0 64 20", "join kai 0 64 0", "join lin 0 64 2", "tick 2", "hurt kai 30", "tick 1");
        String request = "send lin drag_request varint:@kai byte:0 bool:true";
        // Each request restarts the 30-tick limit, so the drag lasts through 30 ticks and ends on
        // the 31st.
        assertNotLogged(run(request, "tick 30"), "dragging=false");
        assertLogged(run("tick 1"), "dragging=false");
        // A fresh request keeps the drag alive; at exactly 7 blocks it holds, and at 7.1 it ends
        // on the next tick.
        assertNotLogged(run(request, "tick 1", "tp lin 0 64 7", "tick 1"), "dragging=false");
        assertLogged(run("tp lin 0 64 7.1", "tick 1"), "dragging=false");
    }
}
