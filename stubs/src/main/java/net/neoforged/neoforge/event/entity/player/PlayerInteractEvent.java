// Stand-in for NeoForge's PlayerInteractEvent (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * The level is passed in rather than read from the player, and no hand, position or face is kept,
 * unlike NeoForge.
 */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final ItemStack itemStack;

    protected PlayerInteractEvent(Player player, Level level, ItemStack itemStack) {
        super(player);
        this.level = level;
        this.itemStack = itemStack;
    }

    public Level getLevel() {
        return level;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickItem(Player player, Level level, ItemStack itemStack) {
            super(player, level, itemStack);
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }
}
