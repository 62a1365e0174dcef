/*
 * Checks the startup log written by the host's hooks. It confirms that the NeoForge mod class was
 * constructed and registered the 15 payloads, the heartbeat sound and the AED key. It also
 * confirms that both config files were written, with the common one carrying its revive section
 * header.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Hooks;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The NeoForge @Mod class and its client half start and register everything. */
class LoadTest extends Harness {
    @Test
    void neoForgeStartRegistersEverything() throws Exception {
        assertLogged(Hooks.LOG, "constructed @Mod(\"ragdollifiedpr\") com.brarira.ragdollifiedpr.neoforge.RagdollifiedPRNeoForge");
        assertLogged(Hooks.LOG, "payloads registered (version 10): 15");
        assertLogged(Hooks.LOG, "sound ragdollifiedpr:heartbeat registered");
        assertLogged(Hooks.LOG, "key Charge AED [R] in category Ragdollified PR");
        assertTrue(Files.readString(config.resolve("ragdollifiedpr-common.toml")).contains("# Player revive settings"));
        assertTrue(Files.exists(config.resolve("ragdollifiedpr-client.toml")));
    }
}
