// Stand-in for NeoForge's RegisterEvent (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    public RegisterEvent() {
    }
}
