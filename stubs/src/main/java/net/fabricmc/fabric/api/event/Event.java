// Stand-in for Fabric API's Event (not shipped with the mod): only the members the mod calls.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(Collections.unmodifiableList(listeners));
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    public T invoker() {
        return invoker;
    }
}
