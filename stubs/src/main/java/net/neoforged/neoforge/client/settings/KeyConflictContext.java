// Stand-in for NeoForge's KeyConflictContext (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
