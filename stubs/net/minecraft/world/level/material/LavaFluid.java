// Stand-in for Minecraft's LavaFluid.
package net.minecraft.world.level.material;

/**
 * Concrete here; Minecraft's LavaFluid is abstract, with Source and Flowing subclasses.
 */
public class LavaFluid extends FlowingFluid {
}
