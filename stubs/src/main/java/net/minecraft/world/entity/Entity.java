// Stand-in for Minecraft's Entity (not shipped with the mod): id, UUID, position, motion and rotations.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an id, a UUID, a position, motion and two rotations, with no collision or removal. Unlike
 * the game's Entity, isAlive here always gives true, getYHeadRot gives the body yaw where the game
 * keeps a separate head yaw on living entities, and every entity gets the same fixed box and eye
 * height.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id;
    private final UUID uuid;
    private final String name;
    private Level level;
    private double x;
    private double y;
    private double z;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private boolean shiftKeyDown;
    public double fallDistance;

    protected Entity(Level level, UUID uuid, String name, int id) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        this.id = id < 0 ? NEXT_ID.getAndIncrement() : id;
    }

    protected Entity(Level level, UUID uuid, String name) {
        this(level, uuid, name, -1);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public float getVisualRotationYInDegrees() {
        return yRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isAlive() {
        return true;
    }

    public double distanceToSqr(Vec3 p) {
        return distanceToSqr(p.x, p.y, p.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return position().distanceToSqr(px, py, pz);
    }

    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + 1.62, z);
    }

    /** Yaw 0 looks toward +Z, yaw 90 toward -X; positive pitch looks down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** One game tick of motion: moves by the motion, which then fades. */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        // Each tick the entity moves by its whole motion, which is then halved, with no gravity,
        // no collision and none of the game's drag.
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        deltaMovement = deltaMovement.scale(0.5);
        if (deltaMovement.lengthSqr() < 1.0E-6) {
            deltaMovement = Vec3.ZERO;
        }
    }

    @Override
    public String toString() {
        return name + "#" + id;
    }
}
