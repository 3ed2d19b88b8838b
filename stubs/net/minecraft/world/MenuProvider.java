// Stand-in for Minecraft's MenuProvider: what opens a menu when its block is used.
package net.minecraft.world;

public interface MenuProvider {
}
