/*
 * Teleports a player to a nearby safe surface block outside any protected area. The cooldown
 * applies only when the player is not standing in a protected area; from inside one, escape is
 * allowed at any time. A successful escape plays a sound where the player stood, moves them,
 * resets their fall distance, stamps the cooldown and counts a metric. Returns true only when a
 * teleport happened.
 */
package de.selrivik.structuralsafety.protection;

import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionMetrics;
import de.selrivik.structuralsafety.util.Lang;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class EscapeService {
    private EscapeService() {
    }

    public static boolean escape(ServerPlayer player) {
        boolean german = Lang.isDE(player);
        long now = System.currentTimeMillis();
        // The multiplication is done in long because of the 60_000L literal.
        long cooldownMillis = ModConfig.cooldownMinutes * 60_000L;
        long lastUsed = ModConfig.ESCAPE_COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        boolean protectedArea = StructureProtection.findProtectionAt(player.level(), player.blockPosition()) != null;

        if (!protectedArea && now - lastUsed < cooldownMillis) {
            // Example: a 5-minute cooldown used 90 s ago leaves 300 000 − 90 000 = 210 000 ms,
            // which is 210 s and prints "3m 30s".
            long remaining = Math.max(0, cooldownMillis - (now - lastUsed)) / 1000;
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (german
                    ? "§cWarte " + (remaining / 60) + "m " + (remaining % 60) + "s!"
                    : "§cWait " + (remaining / 60) + "m " + (remaining % 60) + "s!")));
            return false;
        }

        BlockPos safePos = StructureProtection.findSafeEscapePosition(player.level(), player.blockPosition());
        if (safePos == null) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (german
                    ? "§cKeine sichere Position in geladenen Chunks gefunden. Bewege dich etwas oder kontaktiere einen Admin."
                    : "§cNo safe position was found in loaded chunks. Move a little or contact an admin.")));
            return false;
        }

        // Played at the old position before the move; a null source player means everyone nearby
        // hears it.
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The player lands in the middle of the block column, 0.1 above the floor. The empty flag
        // set makes all coordinates absolute.
        player.teleportTo(
                player.level(),
                safePos.getX() + 0.5,
                safePos.getY() + 0.1,
                safePos.getZ() + 0.5,
                Set.of(),
                player.getYRot(),
                player.getXRot(),
                false
        );
        player.resetFallDistance();
        // The cooldown is stamped even when the escape started inside a protected area.
        ModConfig.ESCAPE_COOLDOWNS.put(player.getUUID(), now);
        ProtectionMetrics.escape();
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (german ? "§aIn Sicherheit!" : "§aSafe now!")));
        return true;
    }
}
