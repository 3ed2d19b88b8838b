// Stand-in for Minecraft 1.21.11's LevelBasedPermissionSet: a player's operator level.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
}
