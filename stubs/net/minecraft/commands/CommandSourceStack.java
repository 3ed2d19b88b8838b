// Stand-in for Minecraft's CommandSourceStack: a player or the console, with its permissions; replies go back to it.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * Ignores broadcastToAdmins, where Minecraft also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        deliver(message.get());
    }

    public void sendFailure(Component message) {
        deliver(message);
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.print("[Server] " + MinecraftServer.render(message));
        }
    }
}
