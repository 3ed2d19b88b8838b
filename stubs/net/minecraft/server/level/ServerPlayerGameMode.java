// Stand-in for Minecraft's ServerPlayerGameMode: the game mode and block breaking; ServerPlayerGameModeMixin (Forge) injects into destroyBlock.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public void changeGameModeForPlayer(GameType gameType) {
        this.gameType = gameType;
    }

    /** The loader may cancel the break (NeoForge posts its break event here). */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || level.getServer().hooks().breakBlock(player, pos, state)) {
            return false;
        }
        return level.removeBlock(pos, false);
    }
}
