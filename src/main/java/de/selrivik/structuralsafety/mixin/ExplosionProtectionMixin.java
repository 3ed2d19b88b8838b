package de.selrivik.structuralsafety.mixin;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels block destruction before it happens by filtering protected blocks
 * out of the explosion's affected list.
 */
@Mixin(ServerExplosion.class)
public abstract class ExplosionProtectionMixin {

	@Shadow public abstract ServerLevel level();

	@Shadow public abstract Entity getDirectSourceEntity();

	@Shadow public abstract Vec3 center();

	/**
	 * At HEAD the blast list has not been applied yet, so entries removed here are never
	 * destroyed.
	 */
	@Inject(
			method = "interactWithBlocks",
			at = @At("HEAD")
	)
	private void protectDungeonBlocks(List<BlockPos> positions, CallbackInfo ci) {
		if (!ModConfig.protectExplosions) return;

		ServerLevel serverWorld = this.level();

		// When traps "explode" they should be allowed to pass
		if (ModConfig.trapsActive && isTrapExplosion(serverWorld)) return;

		// Remove every protected block from the explosion's blast list —
		// those blocks will survive untouched.
		positions.removeIf(pos -> StructuralSafety.isPosProtected(serverWorld, pos, false));
	}

	/**
	 * A trap explosion is primed TNT or a TNT minecart whose center lies in a protected position.
	 * Such blasts may break protected blocks too. Any other source, including none, returns false.
	 */
	private boolean isTrapExplosion(ServerLevel serverWorld) {
		Entity source = this.getDirectSourceEntity();
		if (!(source instanceof PrimedTnt) && !(source instanceof MinecartTNT)) return false;
		// containing floors each coordinate, e.g. center (10.5, 64.9, -3.2) becomes (10, 64, -4).
		BlockPos sourcePos = BlockPos.containing(this.center());
		return StructuralSafety.isPosProtected(serverWorld, sourcePos, false);
	}
}
