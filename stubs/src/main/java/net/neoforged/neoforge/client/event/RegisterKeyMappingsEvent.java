// Stand-in for NeoForge's RegisterKeyMappingsEvent (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /**
     * Only collects the mapping; the real event adds it to the game's key options.
     */
    public void register(KeyMapping key) {
        keyMappings.add(key);
    }

    public List<KeyMapping.Category> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
