// Stand-in for Minecraft's WorldGenLevel.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public interface WorldGenLevel extends ServerLevelAccessor {
    RegistryAccess registryAccess();
}
