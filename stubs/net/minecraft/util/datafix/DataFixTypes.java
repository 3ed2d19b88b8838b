// Stand-in for Minecraft's DataFixTypes (no data fixing happens in the stand-in).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_STRUCTURE_FEATURE_INDICES
}
