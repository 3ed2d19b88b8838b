/*
 * Callback point for a player attacking a block. Each listener returns an InteractionResult, and
 * ForgeEntrypoint treats any result other than PASS as handling the left click.
 */
package de.selrivik.structuralsafety.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class AttackBlockCallback {
	public static final CallbackEvent<Listener> EVENT = new CallbackEvent<>();

	private AttackBlockCallback() {
	}

	@FunctionalInterface
	public interface Listener {
		/**
		 * Receives the attacking player, level, hand, targeted position and the block face that
		 * was hit.
		 */
		InteractionResult interact(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction);
	}
}
