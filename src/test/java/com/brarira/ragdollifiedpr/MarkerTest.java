package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The marker over other downed bodies. */
class MarkerTest extends Harness {
    /** The marker lines of one frame. */
    private List<String> markers() throws Exception {
        return run("frame").stream().filter(l -> l.startsWith("marker ragdollifiedpr:textures/gui/downed_marker.png")).toList();
    }

    @Test
    void aMarkerFloatsOverEveryOtherDownedBodyFadingFarAway() throws Exception {
        // Bodies lie at 3, 88 and 97 blocks from ida; their torsos at y 64.15, z 0.2.
        run("join ida 0 64 0", "join jon 3 64 0", "join kim 88 64 0", "join lou 97 64 0", "tick 2",
                "hurt jon 30", "hurt kim 30", "hurt lou 30", "tick 3");
        List<String> seen = markers();
        assertEquals(2, seen.size(), seen::toString); // none beyond 96 blocks
        assertLogged(seen, "alpha 255 vertices 4 at (3.00,");
        assertLogged(seen, "alpha 127 vertices 4 at (88.00,");
        run("hurt ida 30", "tick 3");
        assertEquals(seen.size(), markers().size(), "none over ida's own body");
    }

    @Test
    void theClientFileHidesOrRaisesTheMarker() throws Exception {
        run("join max 0 64 0", "join ned 3 64 0", "tick 2", "hurt ned 30", "config client showDownedMarker false", "tick 40");
        assertEquals(List.of(), markers());
        run("config client showDownedMarker true", "config client downedMarkerHeight 3.7", "tick 40");
        String at = markers().get(0);
        // the torso's height plus 3.7, give or take the bob of 0.07
        assertEquals(64.15 + 3.7, Double.parseDouble(at.substring(at.indexOf(", ") + 2, at.lastIndexOf(", "))), 0.075, at);
        run("config client downedMarkerHeight 0.7", "tick 40");
    }
}
