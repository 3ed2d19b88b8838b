// Stand-in for Forge's PlayerInteractEvent: left and right clicks on a block, both cancellable.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public final class PlayerInteractEvent {
    private PlayerInteractEvent() {
    }

    public record LeftClickBlock(Player getEntity, Level getLevel, InteractionHand getHand, BlockPos getPos, Direction getFace) {
        public static final CancellableEventBus<LeftClickBlock> BUS = CancellableEventBus.create(LeftClickBlock.class);
    }

    public record RightClickBlock(Player getEntity, Level getLevel, InteractionHand getHand, BlockHitResult getHitVec) {
        public static final CancellableEventBus<RightClickBlock> BUS = CancellableEventBus.create(RightClickBlock.class);
    }
}
