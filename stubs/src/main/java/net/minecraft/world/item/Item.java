// Stand-in for Minecraft's Item (not shipped with the mod): an item kind with its durability.
package net.minecraft.world.item;

public class Item {
    private final int maxDamage;

    public Item(int maxDamage) {
        this.maxDamage = maxDamage;
    }

    public int maxDamage() {
        return maxDamage;
    }

    public static final class TooltipContext {
        public static final TooltipContext EMPTY = new TooltipContext();
    }
}
