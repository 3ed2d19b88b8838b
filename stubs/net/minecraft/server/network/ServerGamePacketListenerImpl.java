// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's connection; sent sounds are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(ClientboundSoundPacket packet) {
        // The sound is printed instead of being sent to the client.
        player.level().getServer().print("[" + player.getName().getString() + " sound] " + packet.sound().value().location());
    }
}
