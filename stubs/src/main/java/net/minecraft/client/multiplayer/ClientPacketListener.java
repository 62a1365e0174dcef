// Stand-in for Minecraft's ClientPacketListener (not shipped with the mod): the client's connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
