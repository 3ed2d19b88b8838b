// Stand-in for Minecraft's HitResult: what a ray met, or a miss.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    /**
     * Lacks ENTITY, which Minecraft's HitResult.Type has.
     */
    public enum Type {
        MISS,
        BLOCK
    }
}
