// Stand-in for Minecraft's MinecartTNT.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class MinecartTNT extends Entity {
    public MinecartTNT(ServerLevel level) {
        super(level);
    }
}
