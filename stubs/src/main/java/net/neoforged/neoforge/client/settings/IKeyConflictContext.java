// Stand-in for NeoForge's IKeyConflictContext (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
