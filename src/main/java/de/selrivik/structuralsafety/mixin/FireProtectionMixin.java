package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ModConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents fire inside protected areas by removing any fire block
 * as soon as it is placed there.
 *
 * <p>Injects at the HEAD of {@link BaseFireBlock#onPlace} and cancels it
 * after removing the fire block again.</p>
 */
@Mixin(BaseFireBlock.class)
public abstract class FireProtectionMixin {

	@Inject(
			method = "onPlace",
			at = @At("HEAD"),
			cancellable = true
	)
	private void preventFireInDungeon(
			BlockState state, Level world, BlockPos pos, BlockState oldState, boolean notify, CallbackInfo ci) {

		// Only server levels are checked; off the server or with fire protection disabled, vanilla
		// onPlace runs unchanged.
		if (!ModConfig.protectFire || !(world instanceof ServerLevel serverWorld)) return;

		if (StructuralSafety.isPosProtected(serverWorld, pos, false)) {
			// The fire is removed first, then cancel skips the rest of onPlace, so nothing more
			// runs for the removed block.
			world.removeBlock(pos, false);
			ci.cancel();
		}
	}
}
