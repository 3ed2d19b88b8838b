// Stand-in for Minecraft 1.21.11's PermissionSet; ALL_PERMISSIONS is the console's.
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL_PERMISSIONS = new PermissionSet() {
    };
}
