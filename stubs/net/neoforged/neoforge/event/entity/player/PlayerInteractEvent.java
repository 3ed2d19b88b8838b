// Stand-in for NeoForge's PlayerInteractEvent: left and right clicks on a block, both cancellable.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getFace() {
        return face;
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos, Direction face) {
            super(player, InteractionHand.MAIN_HAND, pos, face);
        }
    }

    /**
     * There are no separate use-block and use-item results here, whereas NeoForge's
     * RightClickBlock lets listeners deny one of them without cancelling the whole click.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hit;

        public RightClickBlock(Player player, InteractionHand hand, BlockHitResult hit) {
            super(player, hand, hit.getBlockPos(), hit.getDirection());
            this.hit = hit;
        }

        public BlockHitResult getHitVec() {
            return hit;
        }
    }
}
