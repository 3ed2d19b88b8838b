/*
 * Tracks which protected structure or feature area each online player is standing in, and sends
 * feedback on entry, on exit and when an action is denied. register hooks player join, disconnect
 * and every fifth server tick into checkPlayerLocationAndMode. That method returns early while a
 * player's dimension, block and config revision are unchanged. Otherwise it compares a "kind:id"
 * area key with the last one stored to decide whether to send feedback. Four static maps keyed by
 * player UUID hold this state. clear drops all four on disconnect, and forceRefreshAll empties
 * only the location cache.
 */
package de.selrivik.structuralsafety.protection;

import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionMetrics;
import de.selrivik.structuralsafety.platform.ServerPlayConnectionEvents;
import de.selrivik.structuralsafety.platform.ServerTickEvents;
import de.selrivik.structuralsafety.util.Lang;
import de.selrivik.structuralsafety.util.Perms;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class AdventureModeManager {
    /**
     * Last sampled dimension, block and config revision per player; an equal record lets the check
     * skip the protection lookup.
     */
    private static final Map<UUID, LastLocation> LAST_LOCATIONS = new HashMap<>();
    /**
     * The "kind:id" key of the area the player was last reported inside; no entry means outside
     * any area.
     */
    private static final Map<UUID, String> LAST_AREAS = new HashMap<>();
    /**
     * Time in milliseconds of the last denial overlay, used for the overlay cooldown.
     */
    private static final Map<UUID, Long> LAST_DENIAL = new HashMap<>();
    /**
     * Start time and count of the current ten-second denial streak that drives the escape hint.
     */
    private static final Map<UUID, DenialWindow> DENIAL_WINDOWS = new HashMap<>();

    private AdventureModeManager() {
    }

    public static void register() {
        // The cached location and area are removed before the check, so the first check after
        // joining runs fully and reports an area the player starts in.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ModConfig.restoreLegacyGamemode(handler.player);
            LAST_LOCATIONS.remove(handler.player.getUUID());
            LAST_AREAS.remove(handler.player.getUUID());
            checkPlayerLocationAndMode(handler.player);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> clear(handler.player.getUUID()));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Tick counts 0, 5, 10 and so on pass; the four ticks in between skip all players.
            if (server.getTickCount() % 5 != 0) {
                return;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                checkPlayerLocationAndMode(player);
            }
        });
    }

    /**
     * A bypassing player gets no protection lookup, so checkPlayerLocationAndMode sees a null area
     * and reports "left" if they had been inside one.
     */
    public static boolean bypassesProtection(ServerPlayer player) {
        return player.isCreative()
                || (ModConfig.opBypass && Perms.atLeastGameMaster(player.permissions()));
    }

    public static void checkPlayerLocationAndMode(ServerPlayer player) {
        if (player.isSpectator()) {
            return;
        }

        UUID uuid = player.getUUID();
        // The config revision is part of the key, so a config change forces re-evaluation even for
        // a player who has not moved.
        LastLocation current = new LastLocation(
                player.level().dimension().identifier().toString(),
                player.blockPosition().asLong(),
                ModConfig.revision
        );

        // Only do work when the player actually changed blocks or config.
        if (current.equals(LAST_LOCATIONS.get(uuid))) {
            return;
        }

        // Stored before the lookup, so a player standing still costs at most one lookup per block
        // and revision.
        LAST_LOCATIONS.put(uuid, current);

        StructureProtection.ProtectionHit hit = bypassesProtection(player)
                ? null
                : StructureProtection.findProtectionAt(player.level(), player.blockPosition());
        String currentArea = hit == null ? null : hit.kind() + ":" + hit.id();
        String previousArea = LAST_AREAS.get(uuid);

        // Moving between blocks of the same area, or between unprotected blocks, sends nothing.
        if (Objects.equals(currentArea, previousArea)) {
            return;
        }

        if (currentArea == null) {
            LAST_AREAS.remove(uuid);
            if (previousArea != null) {
                sendAreaFeedback(player, null, false);
            }
        } else {
            // Moving straight from one area into another sends only the entry feedback for the new
            // hit, with no exit message in between.
            LAST_AREAS.put(uuid, currentArea);
            sendAreaFeedback(player, hit, true);
        }
    }

    public static void notifyDenied(ServerPlayer player) {
        ProtectionMetrics.deniedAction();
        long now = System.currentTimeMillis();
        DenialWindow window = DENIAL_WINDOWS.get(player.getUUID());
        // The window is anchored at its first denial. Denials at 0 s, 3 s and 9 s count 1, 2 and
        // 3; one at 11 s is more than 10 000 ms after the start, so it opens a new window with
        // count 1.
        int attempts = window != null && now - window.startedAt <= 10_000
                ? window.attempts + 1
                : 1;
        DENIAL_WINDOWS.put(player.getUUID(), new DenialWindow(
                attempts,
                window != null && now - window.startedAt <= 10_000 ? window.startedAt : now
        ));

        // Suggest the escape command after repeated denials within ten seconds, then start counting anew.
        if (ModConfig.feedbackEscapeHint && attempts >= ModConfig.escapeHintAttempts) {
            boolean german = Lang.isDE(player);
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (german
                    ? "§eFestgefahren? Nutze §6/structuralsafety escape§e, um den Bereich sicher zu verlassen."
                    : "§eStuck? Use §6/structuralsafety escape§e to leave the area safely.")));
            // The count is reset to 0, so the next denial within ten seconds counts 1, and the
            // hint needs another escapeHintAttempts denials.
            DENIAL_WINDOWS.put(player.getUUID(), new DenialWindow(0, now));
        }

        if (!ModConfig.feedbackDeniedMessages) {
            return;
        }

        // The hint above ignores this cooldown. With no stored time the default 0 makes the
        // difference huge, so the first denial always shows the overlay.
        long last = LAST_DENIAL.getOrDefault(player.getUUID(), 0L);
        if (now - last < ModConfig.deniedMessageCooldownMillis) {
            return; // Avoid spamming the action bar when a player repeatedly tries something.
        }
        LAST_DENIAL.put(player.getUUID(), now);

        boolean german = Lang.isDE(player);
        player.sendOverlayMessage(Component.literal(german
                ? "§cGeschützter Bereich §8— §7Diese Änderung ist nicht erlaubt"
                : "§cProtected area §8— §7This change is not allowed"));
    }

    /**
     * LAST_AREAS is kept, so players are re-checked on their next sample but see feedback only if
     * their area actually changed.
     */
    public static void forceRefreshAll() {
        LAST_LOCATIONS.clear();
    }

    /**
     * hit is null only when leaving; callers must pass a non-null hit when entering, because
     * hit.kind() is read then.
     */
    private static void sendAreaFeedback(ServerPlayer player, StructureProtection.ProtectionHit hit, boolean entering) {
        boolean german = Lang.isDE(player);
        String label = hit == null ? "" : humanName(hit.id());
        String bar;
        if (entering) {
            String type = hit.kind() == StructureProtection.Kind.FEATURE
                    ? (german ? "Geschütztes Feature" : "Protected feature")
                    : (german ? "Geschützte Struktur" : "Protected structure");
            bar = "§c⚠ " + type + " §8— §7" + label;
        } else {
            bar = german ? "§a✓ Geschützten Bereich verlassen" : "§a✓ Protected area left";
        }

        if (ModConfig.feedbackAreaMessages) {
            player.sendOverlayMessage(Component.literal(bar));
        }

        // The chat hint about the info command is sent on entry only, never on exit.
        if (entering && ModConfig.feedbackInfoHint) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (german
                    ? "§eNutze §6/structuralsafety info§e, um zu sehen, was du in diesem Bereich darfst."
                    : "§eUse §6/structuralsafety info§e to see what you may do in this area.")));
        }

        if (ModConfig.feedbackSounds) {
            // A low note on entry, a bright chime on exit.
            Holder<SoundEvent> sound = entering
                    ? SoundEvents.NOTE_BLOCK_BASS
                    : SoundEvents.NOTE_BLOCK_CHIME;
            // The packet goes only to this player's connection, at their position. The pitch 0.7
            // or 1.4 separates entry from exit.
            player.connection.send(new ClientboundSoundPacket(
                    sound,
                    SoundSource.PLAYERS,
                    player.getX(), player.getY(), player.getZ(),
                    0.6f, entering ? 0.7f : 1.4f,
                    player.getRandom().nextLong()
            ));
        }
    }

    /**
     * Drops everything up to the first colon, turns '_' and '/' into spaces and capitalises each
     * word start. For example, "minecraft:ancient_city" gives "Ancient City" and
     * "mod:ruins/big_tower" gives "Ruins Big Tower".
     */
    private static String humanName(String id) {
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder result = new StringBuilder();
        boolean upper = true;
        for (char character : path.toCharArray()) {
            if (character == '_' || character == '/') {
                result.append(' ');
                upper = true;
            } else {
                result.append(upper ? Character.toUpperCase(character) : character);
                upper = false;
            }
        }
        return result.toString();
    }

    private static void clear(UUID uuid) {
        LAST_LOCATIONS.remove(uuid);
        LAST_AREAS.remove(uuid);
        LAST_DENIAL.remove(uuid);
        DENIAL_WINDOWS.remove(uuid);
    }

    /**
     * Record equality over all three fields is what the early return in checkPlayerLocationAndMode
     * compares.
     */
    private record LastLocation(String dimension, long position, long configRevision) {
    }

    private record DenialWindow(int attempts, long startedAt) {
    }
}
