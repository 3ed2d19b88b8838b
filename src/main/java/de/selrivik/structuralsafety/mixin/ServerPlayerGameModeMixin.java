/*
 * Lets PlayerBlockBreakEvents veto player block breaks and run listeners after a successful break.
 * At the head of destroyBlock it reads the block state and block entity and asks every BEFORE
 * listener. Any false answer makes destroyBlock return false. Otherwise the position, state and
 * block entity are kept in instance fields. At the return they are read and cleared, and if the
 * break succeeded the AFTER listeners receive the values from before the block was removed.
 */
package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.platform.PlayerBlockBreakEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

	@Shadow protected ServerLevel level;

	@Shadow @Final protected ServerPlayer player;

	@Unique
	private BlockPos structuralsafety$breakPos;

	@Unique
	private BlockState structuralsafety$breakState;

	@Unique
	private BlockEntity structuralsafety$breakBlockEntity;

	@Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
	private void structuralsafety$beforeBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
		// State and block entity are read before the original method runs, because after a
		// successful break the position no longer holds them.
		BlockState state = this.level.getBlockState(pos);
		BlockEntity blockEntity = this.level.getBlockEntity(pos);

		for (PlayerBlockBreakEvents.Before listener : PlayerBlockBreakEvents.BEFORE.listeners()) {
			// The first listener that answers false ends the loop, so later listeners are not
			// asked.
			if (!listener.beforeBlockBreak(this.level, this.player, pos, state, blockEntity)) {
				// Clearing here keeps a vetoed break from leaving context behind for a later
				// destroyBlock call.
				this.structuralsafety$clearBreakContext();
				cir.setReturnValue(false);
				return;
			}
		}

		// An immutable copy is stored because the caller's position may be mutable and change
		// before the return hook reads it.
		this.structuralsafety$breakPos = pos.immutable();
		this.structuralsafety$breakState = state;
		this.structuralsafety$breakBlockEntity = blockEntity;
	}

	@Inject(method = "destroyBlock", at = @At("RETURN"))
	private void structuralsafety$afterBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
		BlockPos breakPos = this.structuralsafety$breakPos;
		BlockState breakState = this.structuralsafety$breakState;
		BlockEntity breakBlockEntity = this.structuralsafety$breakBlockEntity;
		// The fields are cleared before the success check, so they are reset on every return,
		// including failed breaks.
		this.structuralsafety$clearBreakContext();

		// getReturnValueZ reads the primitive boolean result. A failed break, or missing context
		// because the head hook did not store any, produces no AFTER events.
		if (!cir.getReturnValueZ() || breakPos == null || breakState == null) return;

		// The AFTER listeners run through the server's task executor rather than directly inside
		// destroyBlock. They receive the values captured at the head.
		this.level.getServer().execute(() -> PlayerBlockBreakEvents.AFTER.listeners().forEach(l ->
				l.afterBlockBreak(this.level, this.player, breakPos, breakState, breakBlockEntity)
		));
	}

	@Unique
	private void structuralsafety$clearBreakContext() {
		this.structuralsafety$breakPos = null;
		this.structuralsafety$breakState = null;
		this.structuralsafety$breakBlockEntity = null;
	}
}
