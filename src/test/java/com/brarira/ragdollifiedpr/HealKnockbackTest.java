package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Heal and knockback are blocked while downed, allowed otherwise (NeoForge events; the Fabric twin runs it on the mixin). */
class HealKnockbackTest extends Harness {
    @Test
    void healAndKnockbackOnlyWhenStanding() throws Exception {
        run("join alice", "join bob 1.5 64 0", "hurt alice 4");
        assertLogged(run("heal alice 2"), "health 18.0");
        assertLogged(run("knockback alice 1"), "knockback (-1.00, 0.40, 0.00)");
        run("tick 20", "hurt alice 30", "tick 1");
        float held = player("alice").getHealth();
        run("heal alice 2");
        assertEquals(held, player("alice").getHealth());
        assertLogged(run("knockback alice 1"), "knockback (0.00, 0.00, 0.00)");
    }
}
