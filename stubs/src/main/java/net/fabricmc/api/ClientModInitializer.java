// Stand-in for Fabric Loader's ClientModInitializer (not shipped with the mod): only the members the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
