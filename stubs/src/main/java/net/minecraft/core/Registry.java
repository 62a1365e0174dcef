// Stand-in for Minecraft's Registry (not shipped with the mod): values by id, in both directions.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final String name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public Registry(String name) {
        this.name = name;
    }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.register(id, value);
    }

    public Holder<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate " + name + " registration: " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return Holder.direct(value);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /**
     * An unknown id gives null here, unlike Minecraft's item registry, which falls back to air.
     */
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }
}
