// Stand-in for the parent ragdoll mod's PacketContext (not shipped with the mod): the sending player on the server, the local player on the client.
package com.brarira.ragdollified.network;

import net.minecraft.world.entity.player.Player;

public record PacketContext(Player player) {
}
