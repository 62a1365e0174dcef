// Stand-in for Minecraft's Camera (not shipped with the mod): position and angles of the view.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;

    public Vec3 position() {
        return position;
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * This stub stores the given position and angles as they are, whereas Minecraft's Camera.setup
     * works them out from the focused entity and the partial tick.
     */
    public void setup(Vec3 position, float yRot, float xRot, float roll) {
        this.position = position;
        setAngles(yRot, xRot, roll);
    }

    public void setAngles(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public float roll() {
        return roll;
    }
}
