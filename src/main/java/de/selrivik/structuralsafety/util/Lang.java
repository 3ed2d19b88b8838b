package de.selrivik.structuralsafety.util;

import net.minecraft.server.level.ServerPlayer;

/**
 * Centralizes language detection. Clients report a locale like "de_de" or
 * "en_us", so a simple startsWith("de") is enough.
 */
public final class Lang {

    private Lang() {}

    /** Standard chat prefix shared by all mod messages. */
    public static final String PREFIX = "§8[§6Structural Safety§8] §7» §f";

    /**
     * A null player counts as not German, so callers fall back to the non-German text.
     */
    public static boolean isDE(ServerPlayer player) {
        return player != null && player.clientInformation().language().startsWith("de");
    }
}
