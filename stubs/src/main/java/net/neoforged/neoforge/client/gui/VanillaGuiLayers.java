// Stand-in for NeoForge's VanillaGuiLayers (not shipped with the mod): only the members the mod calls.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Names only seven of the game's GUI layers, so ALL here is not every layer the game renders.
 */
public final class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier PLAYER_HEALTH = Identifier.withDefaultNamespace("player_health");
    public static final Identifier ARMOR_LEVEL = Identifier.withDefaultNamespace("armor_level");
    public static final Identifier FOOD_LEVEL = Identifier.withDefaultNamespace("food_level");
    public static final Identifier EXPERIENCE_BAR = Identifier.withDefaultNamespace("experience_bar");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    public static final List<Identifier> ALL =
            List.of(CROSSHAIR, HOTBAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, EXPERIENCE_BAR, CHAT);

    private VanillaGuiLayers() {
    }
}
