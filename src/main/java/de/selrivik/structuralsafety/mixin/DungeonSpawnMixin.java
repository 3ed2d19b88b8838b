/*
 * Makes monsters treat protected positions as dark enough to spawn, overriding the light check
 * there; unprotected positions and accessors that are not a full server level fall through to the
 * normal check.
 */
package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.StructuralSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Monster.class)
public abstract class DungeonSpawnMixin {

    /**
     * Runs before the vanilla body; setting a return value cancels it, and when none is set the
     * original light logic runs unchanged.
     */
    @Inject(method = "isDarkEnoughToSpawn", at = @At("HEAD"), cancellable = true)
    private static void ignoreLightInDungeon(ServerLevelAccessor worldAccess, BlockPos pos, RandomSource random, CallbackInfoReturnable<Boolean> cir) {
        // Other accessor kinds keep the vanilla result.
        if (worldAccess instanceof ServerLevel serverWorld) {
            if (StructuralSafety.isPosProtected(serverWorld, pos, false)) {
                cir.setReturnValue(true); // Protected positions always count as dark enough to spawn
            }
        }
    }
}
