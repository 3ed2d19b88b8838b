// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

/**
 * Just one of Minecraft's particle types.
 */
public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");

    private ParticleTypes() {
    }
}
