// Stand-in for the parent ragdoll mod's RagdollPart (not shipped with the mod): the body parts and their indices.
package com.brarira.ragdollified;

public enum RagdollPart {
    HEAD(0), TORSO(1), RIGHT_ARM(2), LEFT_ARM(3), RIGHT_LEG(4), LEFT_LEG(5);

    public final int index;

    RagdollPart(int index) {
        this.index = index;
    }
}
