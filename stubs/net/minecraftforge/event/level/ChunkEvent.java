// Stand-in for Forge's ChunkEvent.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ChunkEvent {
    private ChunkEvent() {
    }

    public record Load(Level getLevel, ChunkAccess getChunk) {
        public static final EventBus<Load> BUS = EventBus.create(Load.class);
    }
}
