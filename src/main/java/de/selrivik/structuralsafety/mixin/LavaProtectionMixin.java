package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ModConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops lava from flowing into protected positions.
 *
 * <p>Injecting at the HEAD of {@link FlowingFluid#canPassThrough} lets us
 * cancel the flow when the target position is protected.</p>
 */
@Mixin(FlowingFluid.class)
public abstract class LavaProtectionMixin {

	/**
	 * This hooks every FlowingFluid, so the check below limits it to lava; water and other fluids
	 * flow as usual.
	 */
	@Inject(
			method = "canPassThrough",
			at = @At("HEAD"),
			cancellable = true
	)
	private void onCanFlow(
			BlockGetter world, Fluid fluid, BlockPos fromPos, BlockState fromState,
			Direction direction, BlockPos toPos, BlockState toState, FluidState fluidState,
			CallbackInfoReturnable<Boolean> cir) {

		// Any BlockGetter that is not a ServerLevel falls through to vanilla behaviour.
		if (!ModConfig.protectLava
				|| !(fluid instanceof LavaFluid)
				|| !(world instanceof ServerLevel serverWorld)) return;

		// Only the target position is tested, so lava inside a protected area can still flow out
		// into unprotected positions.
		if (StructuralSafety.isPosProtected(serverWorld, toPos, false)) {
			// false prevents the fluid from passing into the target position
			cir.setReturnValue(false);
		}
	}
}
