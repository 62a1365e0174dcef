// Stand-in for Fabric API's PacketSender (not shipped with the mod): only the members the mod calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
