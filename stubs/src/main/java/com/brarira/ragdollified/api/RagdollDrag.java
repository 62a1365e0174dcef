// Stand-in for the parent ragdoll mod's RagdollDrag (not shipped with the mod): an open drag on one body.
package com.brarira.ragdollified.api;

public interface RagdollDrag {
    boolean isActive();

    boolean moveTo(DragTarget target);

    void close();
}
