// Stand-in for the InteractAPI companion mod (not shipped with the mod): present, so the mod draws its marker.
package com.brarira.interactapi.api;

public final class InteractAPI {
    private InteractAPI() {
    }
}
