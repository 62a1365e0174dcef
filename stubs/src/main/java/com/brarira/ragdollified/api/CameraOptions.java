// Stand-in for the parent ragdoll mod's CameraOptions (not shipped with the mod).
package com.brarira.ragdollified.api;

public record CameraOptions(boolean followRotation, boolean avoidBlocks) {
}
