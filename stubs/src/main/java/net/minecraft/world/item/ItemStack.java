// Stand-in for Minecraft's ItemStack (not shipped with the mod): an item with damage and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Has no count, so only an air item is empty; setDamageValue stores any number, where the game
 * clamps it to between 0 and the maximum.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int damage;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public int getMaxDamage() {
        return item.maxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(item) + (components.isEmpty() ? "" : components.values().toString())
                + (item.maxDamage() > 0 ? " damage " + damage + "/" + item.maxDamage() : "");
    }
}
