// Stand-in for Minecraft's CustomData (not shipped with the mod): an immutable tag on an item.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag.copy();
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData current = stack.get(type);
        CompoundTag tag = current == null ? new CompoundTag() : current.copyTag();
        updater.accept(tag);
        // Here an updated tag that ends up empty is still stored as a CustomData on the stack,
        // whereas Minecraft removes the component from the stack instead.
        stack.set(type, of(tag));
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
