// Stand-in for the PackEngine companion mod (not shipped with the mod): the AED item, its uses as item damage, and a short charge animation.
package com.brarira.packengine.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PackEngineApi {
    public static final Item AED = new Item(5);
    public static final int CHARGE_TICKS = 4;
    private static final Map<UUID, Long> BUSY_UNTIL = new HashMap<>();

    static {
        BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("packengine", "rpr_aed"), AED);
    }

    private PackEngineApi() {
    }

    public static boolean hasAnimation(ItemStack stack, String animation) {
        return stack.is(AED) && animation.equals("charge");
    }

    public static boolean isBusy(Player player) {
        return BUSY_UNTIL.getOrDefault(player.getUUID(), Long.MIN_VALUE) > player.level().getGameTime();
    }

    /** Plays the animation and answers its length in ticks, or 0 when the item has none. */
    public static int playAnimation(Player player, InteractionHand hand, String animation) {
        if (!hasAnimation(player.getItemInHand(hand), animation)) {
            return 0;
        }
        BUSY_UNTIL.put(player.getUUID(), player.level().getGameTime() + CHARGE_TICKS);
        host.Hooks.log("packengine: " + player.getName().getString() + " plays " + animation + " (" + CHARGE_TICKS + " ticks)");
        return CHARGE_TICKS;
    }

    /** The pack's own use: one use spent as one point of damage. */
    public static void use(ItemStack stack) {
        if (stack.is(AED)) {
            stack.setDamageValue(stack.getDamageValue() + 1);
        }
    }
}
