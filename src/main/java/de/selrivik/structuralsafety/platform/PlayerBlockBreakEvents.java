/*
 * Hooks around a player breaking a block, fired by ServerPlayerGameModeMixin. BEFORE listeners can
 * veto the break. AFTER listeners run only after a successful break and receive the state captured
 * before removal.
 */
package de.selrivik.structuralsafety.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
	public static final CallbackEvent<Before> BEFORE = new CallbackEvent<>();
	public static final CallbackEvent<After> AFTER = new CallbackEvent<>();

	private PlayerBlockBreakEvents() {
	}

	@FunctionalInterface
	public interface Before {
		/**
		 * Returning false cancels the break. The block entity argument is null when the position
		 * has none.
		 */
		boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}

	@FunctionalInterface
	public interface After {
		/**
		 * The block is already gone when this runs, so state and block entity describe what was
		 * removed.
		 */
		void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}
}
