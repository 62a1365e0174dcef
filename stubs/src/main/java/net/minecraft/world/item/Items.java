// Stand-in for Minecraft's Items (not shipped with the mod).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(0);
    public static final Item TOTEM_OF_UNDYING = new Item(0);
    public static final Item STICK = new Item(0);

    private Items() {
    }
}
