// Stand-in for NeoForge's DeferredHolder (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Holder<T> {
    private final Identifier id;
    private volatile T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public T value() {
        T bound = value;
        if (bound == null) {
            throw new IllegalStateException("Registry object not present: " + id);
        }
        return bound;
    }

    void bind(T bound) {
        value = bound;
    }
}
