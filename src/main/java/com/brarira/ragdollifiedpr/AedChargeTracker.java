/*
 * Times a per-player AED charge-up: start records the held stack and a tick count, and
 * onServerTick counts each entry down once per server tick. When an entry finishes, that same
 * stack is marked charged, but only if the player is online and still holds it in the main hand.
 * The pending map is keyed by player UUID, so each player has at most one charge in progress.
 */
package com.brarira.ragdollifiedpr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class AedChargeTracker {
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private AedChargeTracker() {
    }

    private static final class Pending {
        private final ItemStack stack;
        private int remaining;

        private Pending(final ItemStack stack, final int remaining) {
            this.stack = stack;
            this.remaining = remaining;
        }
    }

    public static void start(final ServerPlayer player, final ItemStack stack, final int ticks) {
        if (ticks <= 0) {
            return;
        }
        // A second start for the same player replaces the earlier pending charge and restarts its
        // count.
        PENDING.put(player.getUUID(), new Pending(stack, ticks));
    }

    public static void onServerTick(final MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }

        final Iterator<Map.Entry<UUID, Pending>> pending = PENDING.entrySet().iterator();
        while (pending.hasNext()) {
            final Map.Entry<UUID, Pending> entry = pending.next();
            // Pre-decrement: with ticks 3, the entry survives the first and second server ticks
            // and finishes on the third.
            if (--entry.getValue().remaining > 0) {
                continue;
            }

            // Removed before the player lookup, so an entry for a player who went offline is
            // dropped as well.
            pending.remove();
            final ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }

            // Charged only if the pack is still in hand and was not swapped out or consumed.
            final ItemStack held = player.getMainHandItem();
            // Identity check, so a different stack instance with equal contents does not receive
            // the charge.
            if (held == entry.getValue().stack) {
                AedState.setCharged(held, true);
            }
        }
    }
}
