// Stand-in for the parent ragdoll mod's DragEnd (not shipped with the mod): the end a body is pulled by.
package com.brarira.ragdollified.api;

public enum DragEnd {
    ARMS, LEGS
}
