// Stand-in for Minecraft's Attributes (not shipped with the mod).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.1);

    private Attributes() {
    }
}
