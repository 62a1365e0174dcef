// Stand-in for the parent ragdoll mod's PlayerControls (not shipped with the mod): the added controls, which the host consults.
package com.brarira.ragdollified.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;

public final class PlayerControls {
    private static final List<PlayerControl> CONTROLS = new ArrayList<>();

    private PlayerControls() {
    }

    public static void add(PlayerControl control) {
        CONTROLS.add(control);
    }

    public static boolean blocksAttack(Player player) {
        return CONTROLS.stream().anyMatch(c -> c.blocksAttack(player));
    }

    public static boolean blocksUse(Player player) {
        return CONTROLS.stream().anyMatch(c -> c.blocksUse(player));
    }

    public static boolean hidesHands(Player player) {
        return CONTROLS.stream().anyMatch(c -> c.hidesHands(player));
    }

    public static boolean freezesMovement(Player player) {
        return CONTROLS.stream().anyMatch(c -> c.freezesMovement(player));
    }

    public static double jumpScale(Player player) {
        return CONTROLS.stream().mapToDouble(c -> c.jumpScale(player)).reduce(1.0D, (a, b) -> a * b);
    }

    public static double lookScale(Player player) {
        return CONTROLS.stream().mapToDouble(c -> c.lookScale(player)).reduce(1.0D, (a, b) -> a * b);
    }
}
