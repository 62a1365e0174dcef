/*
 * Holds the settings for the charge-AED key binding: its translation key, category id, input type
 * and default key. It also holds the shared KeyMapping that AedClientEvents polls on each client
 * tick.
 */
package com.brarira.ragdollifiedpr.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.ragdollifiedpr.RagdollifiedPR;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class AedKeybinds {
    private AedKeybinds() {
    }

    public static final Identifier CATEGORY_ID =
            Identifier.fromNamespaceAndPath(RagdollifiedPR.MODID, "main");

    public static final String CHARGE_AED_NAME = "key.ragdollifiedpr.charge_aed";
    public static final InputConstants.Type CHARGE_AED_TYPE = InputConstants.Type.KEYSYM;
    // Default is the R key.
    public static final int CHARGE_AED_KEY = InputConstants.KEY_R;

    /**
     * Stays null until a KeyMapping is assigned to it, which must happen before
     * AedClientEvents.onClientTick runs.
     */
    public static KeyMapping CHARGE_AED;
}
