// Stand-in for Minecraft's BuiltInRegistries (not shipped with the mod): the registries the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>("item");
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>("sound_event");

    static {
        // Only these three items are registered, and the sound registry starts empty; Minecraft
        // fills both with every vanilla entry.
        ITEM.register(Identifier.withDefaultNamespace("air"), Items.AIR);
        ITEM.register(Identifier.withDefaultNamespace("totem_of_undying"), Items.TOTEM_OF_UNDYING);
        ITEM.register(Identifier.withDefaultNamespace("stick"), Items.STICK);
    }

    private BuiltInRegistries() {
    }
}
