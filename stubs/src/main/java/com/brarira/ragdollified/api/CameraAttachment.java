// Stand-in for the parent ragdoll mod's CameraAttachment (not shipped with the mod): which part the camera rides.
package com.brarira.ragdollified.api;

import com.brarira.ragdollified.RagdollPart;

public record CameraAttachment(RagdollPart part, CameraOptions options) {
}
