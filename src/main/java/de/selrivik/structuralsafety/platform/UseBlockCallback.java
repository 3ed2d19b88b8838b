/*
 * Callback point for a player using (right-clicking) a block. ForgeEntrypoint treats any result
 * other than PASS as handling the click.
 */
package de.selrivik.structuralsafety.platform;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public final class UseBlockCallback {
	public static final CallbackEvent<Listener> EVENT = new CallbackEvent<>();

	private UseBlockCallback() {
	}

	@FunctionalInterface
	public interface Listener {
		/**
		 * The hit result carries the clicked position, face and exact hit location.
		 */
		InteractionResult interact(Player player, Level world, InteractionHand hand, BlockHitResult hitResult);
	}
}
