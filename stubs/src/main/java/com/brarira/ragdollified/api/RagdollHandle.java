// Stand-in for the parent ragdoll mod's RagdollHandle (not shipped with the mod): a live body.
package com.brarira.ragdollified.api;

public interface RagdollHandle {
    void setPersistent(boolean persistent);

    void restartDeathLifetime();

    void remove();

    void attachCamera(CameraAttachment attachment);
}
