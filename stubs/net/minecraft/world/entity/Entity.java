// Stand-in for Minecraft's Entity: a position and rotation in a level.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Entity(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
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

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(new Vec3(x, y, z));
    }
}
