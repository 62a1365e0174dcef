// Stand-in for NeoForge's PlayerInteractEvent (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final InteractionHand hand;
    private final ItemStack itemStack;

    protected PlayerInteractEvent(Player player, Level level, InteractionHand hand, ItemStack itemStack) {
        super(player);
        this.level = level;
        this.hand = hand;
        this.itemStack = itemStack;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, Level level, InteractionHand hand, ItemStack itemStack) {
            super(player, level, hand, itemStack);
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickItem(Player player, Level level, InteractionHand hand, ItemStack itemStack) {
            super(player, level, hand, itemStack);
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }
}
