// Stand-in for Fabric Loader's ModInitializer (not shipped with the mod): only the members the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
