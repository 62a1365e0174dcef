package com.brarira.ragdollifiedpr.compat;

import com.brarira.ragdollifiedpr.RagdollifiedPR;

/**
 * Optional InteractAPI hand-off for downed players.
 *
 * The API class is looked up by name, once, and the result is cached; when it is missing the
 * downed-player floating marker is simply not drawn and the rest of the mod is untouched.
 */
public final class InteractApiCompat {

    private static final String API_CLASS = "com.brarira.interactapi.api.InteractAPI";
    /**
     * Null until the first lookup. Unsynchronized, so two threads may both look up and log, but
     * both store the same answer.
     */
    private static Boolean present;

    private InteractApiCompat() {
    }

    /** Whether InteractAPI's API class can be loaded. */
    public static boolean isPresent() {
        Boolean cached = present;
        if (cached != null) return cached;
        boolean found;
        try {
            // Passing false checks that the class exists without running its static initializer.
            Class.forName(API_CLASS, false, InteractApiCompat.class.getClassLoader());
            found = true;
            RagdollifiedPR.LOGGER.info("InteractAPI found: downed players get a floating marker");
        } catch (ClassNotFoundException | LinkageError e) {
            found = false;
            RagdollifiedPR.LOGGER.debug("InteractAPI is absent, so downed players have no floating marker");
        }
        present = found;
        return found;
    }
}
