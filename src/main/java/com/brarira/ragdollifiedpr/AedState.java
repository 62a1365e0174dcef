/*
 * Keeps AED item state: whether an AED stack is charged, stored as a boolean in the stack's custom
 * data, and a short-lived per-player authorization. refusesUse gates each AED use. An uncharged
 * pack is refused on both sides. On the server, a charged pack is allowed only if authorizeUse ran
 * for that player within the last few ticks, and then the authorization is spent and the pack is
 * discharged.
 */
package com.brarira.ragdollifiedpr;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class AedState {
    public static final Identifier AED_ID = Identifier.fromNamespaceAndPath("packengine", "rpr_aed");

    private static final String CHARGED_TAG = "RprAedCharged";
    /**
     * Server ticks that an authorization stays valid; one granted at tick 100 is accepted through
     * tick 105 and refused at 106.
     */
    private static final int AUTHORIZATION_WINDOW_TICKS = 5;
    private static final Map<UUID, Long> AUTHORIZED = new HashMap<>();

    private AedState() {
    }

    public static boolean isAed(final ItemStack stack) {
        // Matches by registry id, so only the item registered under AED_ID counts.
        return !stack.isEmpty() && AED_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static boolean isCharged(final ItemStack stack) {
        final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Missing custom data or a missing tag both read as not charged.
        return data != null && data.copyTag().getBooleanOr(CHARGED_TAG, false);
    }

    public static void setCharged(final ItemStack stack, final boolean charged) {
        if (charged) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, compound -> compound.putBoolean(CHARGED_TAG, true));
            return;
        }

        final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        final CompoundTag tag = data.copyTag();
        tag.remove(CHARGED_TAG);
        // Removing the component when the tag ends up empty keeps a discharged pack free of an
        // empty custom-data entry.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static int usesLeft(final ItemStack stack) {
        // Remaining durability, clamped at zero; max damage 10 and damage 3 give 7.
        return Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
    }

    public static void authorizeUse(final ServerPlayer player) {
        AUTHORIZED.put(player.getUUID(), (long) player.level().getServer().getTickCount());
    }

    private static boolean consumeAuthorization(final Player player) {
        // The entry is removed whether or not it is still in the window, so one authorization
        // covers at most one use.
        final Long authorized = AUTHORIZED.remove(player.getUUID());
        final MinecraftServer server = player.level().getServer();
        return authorized != null && server != null && server.getTickCount() - authorized <= AUTHORIZATION_WINDOW_TICKS;
    }

    public static void onLogout(final Player player) {
        AUTHORIZED.remove(player.getUUID());
    }

    /**
     * Returns true when the use must be blocked; a stack that is not an AED is never blocked.
     */
    public static boolean refusesUse(final Player player, final Level level, final ItemStack stack) {
        if (!isAed(stack)) {
            return false;
        }

        if (!isCharged(stack)) {
            return refuse(player, level, "message.ragdollifiedpr.aed_not_charged");
        }

        // The client checks only the charge; authorization and discharge happen on the server.
        if (level.isClientSide()) {
            return false;
        }

        if (!consumeAuthorization(player)) {
            return refuse(player, level, "message.ragdollifiedpr.aed_no_target");
        }

        // Discharging on every allowed server-side use means each use needs a fresh charge.
        setCharged(stack, false);
        return false;
    }

    private static boolean refuse(final Player player, final Level level, final String messageKey) {
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable(messageKey));
        }
        return true;
    }
}
