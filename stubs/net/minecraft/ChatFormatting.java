// Stand-in for Minecraft's ChatFormatting: the colours the mod applies to components.
package net.minecraft;

public enum ChatFormatting {
    GRAY, WHITE, YELLOW
}
