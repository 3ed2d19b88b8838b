/*
 * Records successful feature placements during world generation. It hooks the return of
 * ConfiguredFeature.place, skips placements that reported failure, and hands the level, the origin
 * and the placed feature to FeatureRegionManager.onFeaturePlaced.
 */
package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.feature.FeatureRegionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ConfiguredFeature.class)
public abstract class ConfiguredFeatureMixin {

	@Inject(method = "place", at = @At("RETURN"))
	private void structuralSafety$recordPlacedFeature(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin, CallbackInfoReturnable<Boolean> cir) {
		// The hook runs on every return, so a placement that returned false is skipped here and
		// never reaches the region manager.
		if (!cir.getReturnValue()) {
			return;
		}

		// The cast goes through Object because the mixin class is not a ConfiguredFeature at
		// compile time; at runtime this is the feature being placed.
		@SuppressWarnings("unchecked") var configuredFeature = (ConfiguredFeature<?, ?>) (Object) this;
		// The origin is passed as an immutable position so that a mutable position reused by the
		// caller cannot alter what the manager receives.
		FeatureRegionManager.onFeaturePlaced(world, origin.immutable(), configuredFeature);
	}
}
