package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Give up by holding jump; the configured time plus the pop ticks, the get-up chance, the switch, the input gap. */
class GiveUpTest extends Harness {
    /** What NAME's client sends while jump is held, for that many ticks. */
    private List<String> hold(String name, int ticks) throws Exception {
        List<String> log = new ArrayList<>();
        for (int i = 0; i < ticks; i++) log.addAll(run("send " + name + " give_up_input bool:true", "tick"));
        return log;
    }

    /** Three players, the first this client's; give up after 1 second with this get-up chance. */
    private void setUp(String names, String chance) throws Exception {
        String[] n = names.split(" ");
        run("join " + n[0] + " 0 64 0", "join " + n[1] + " 1.5 64 0", "join " + n[2] + " -1.5 64 0", "config common giveUpSeconds 1",
                "config common giveUpGetUpChance " + chance, "config common allowGiveUp true", "tick 40");
    }

    @Test
    void holdingJumpFillsTheBarsThenDies() throws Exception {
        setUp("alice bob carol", "0");
        assertLogged(run("hurt alice 30", "tick 2", "frame"), "fills 10");
        assertLogged(run("press jump", "tick 20", "frame"), "fills 20"); // five full bars
        assertNotLogged(run("tick 8"), " died"); // 20 + 8 pop ticks held on the server from the 2nd tick
        assertLogged(run("tick", "release jump"), player("alice") + " died");
    }

    @Test
    void fullChanceGetsUpAndTheSwitchTurnsItOff() throws Exception {
        setUp("ann ben cat", "100");
        run("hurt ben 30", "tick 2");
        assertLogged(hold("ben", 28), "state=REVIVED");
        assertEquals(5.0F, player("ben").getHealth());
        List<String> log = run("config common allowGiveUp false", "tick 40", "hurt ann 30", "hurt cat 30",
                "tick 2", "press jump", "tick 40", "frame", "release jump");
        assertNotLogged(log, "GiveUpInputPacket");
        assertNotLogged(log, "give up");
        assertNotLogged(log, "REVIVED");
        assertNotLogged(hold("cat", 28), "REVIVED"); // the server ignores the input too
    }

    @Test
    void aGapOfMoreThanThreeTicksRestartsTheHold() throws Exception {
        setUp("amy bo cy", "0");
        run("hurt bo 30", "hurt cy 30", "tick 2");
        hold("bo", 20);
        run("tick 2");
        assertLogged(hold("bo", 6), player("bo") + " died");
        hold("cy", 20);
        run("tick 3");
        assertNotLogged(hold("cy", 27), " died");
        assertLogged(hold("cy", 1), player("cy") + " died");
    }
}
