package com.brarira.ragdollifiedpr;

import host.Hooks;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The Fabric entry points start from fabric.mod.json, register the same things, and the Fabric mixin applies. */
class LoadFabricTest extends Harness {
    @Test
    void fabricStartRegistersEverything() throws Exception {
        assertLogged(Hooks.LOG, "entry point main com.brarira.ragdollifiedpr.fabric.RagdollifiedPRFabric");
        assertLogged(Hooks.LOG, "entry point client com.brarira.ragdollifiedpr.fabric.RagdollifiedPRFabricClient");
        assertLogged(Hooks.LOG, "payloads registered (version 10): 15");
        assertLogged(Hooks.LOG, "sound ragdollifiedpr:heartbeat registered");
        assertLogged(Hooks.LOG, "key Charge AED [R] in category Ragdollified PR");
        List<String> log = run("join alice", "join bob 1 64 0", "hurt alice 30", "heal alice 5");
        // The heal is dropped by the Fabric LivingEntityMixin, not by an event.
        assertLogged(log, "heal alice#");
        assertLogged(log, "health 1.0");
    }
}
