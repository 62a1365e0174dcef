/*
 * Checks the two TOML files written to the harness's config directory and how a server-side edit
 * reaches the clients. An edit above the allowed range is held at its limit and sent to every
 * client as ConfigSyncPacket, including a player who joins after the edit. A client with no server
 * values reads its own file. Each test ends by setting giveUpSeconds back to 5.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollifiedpr.config.ReviveConfig;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The two config files, their ranges, and how the server's values reach the clients. */
class ConfigTest extends Harness {
    @Test
    void anEditIsHeldToItsRangeAndSentToEveryClient() throws Exception {
        // The written files keep their comment lines, so the check reads the files as plain text.
        assertTrue(Files.readString(config.resolve("ragdollifiedpr-common.toml")).contains("# Seconds jump has to be held to give up."));
        assertTrue(Files.readString(config.resolve("ragdollifiedpr-client.toml")).contains("# Client-side downed presentation"));
        List<String> log = run("join ann", "join ben 2 64 0", "config common giveUpSeconds 600", "tick 40", "join cid 4 64 0");
        // This prefix shows giveUpSeconds=60 although 600 was written: 600 lies above the range,
        // so it is held at 60.
        String sync = ": ConfigSyncPacket[blockActionsWhileKnocked=true, allowGiveUp=true, giveUpSeconds=60,";
        assertLogged(log, "packet to ann" + sync);
        assertLogged(log, "packet to ben" + sync);
        assertLogged(log, "packet to cid" + sync); // joins after the edit
        assertEquals(60, ReviveConfig.giveUpSeconds());
        // The client reports the synced server value, not its own file.
        assertEquals(60, ReviveConfig.clientGiveUpSeconds());
        run("config common giveUpSeconds 5", "tick 40");
    }

    @Test
    void aClientWithoutTheServersValuesActsOnItsOwnFile() throws Exception {
        run("join dee", "config common giveUpSeconds 9", "tick 40");
        assertEquals(9, ReviveConfig.clientGiveUpSeconds());
        // Leaving drops the server's values; an edit nobody is sent then still counts here.
        run("logout dee", "config common giveUpSeconds 3", "tick 40");
        assertEquals(3, ReviveConfig.clientGiveUpSeconds());
        run("config common giveUpSeconds 5", "tick 40");
    }
}
