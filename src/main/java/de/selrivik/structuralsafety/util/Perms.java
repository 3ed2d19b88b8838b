package de.selrivik.structuralsafety.util;

import de.selrivik.structuralsafety.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;

/**
 * Central permission checks for all structuralsafety.* commands.
 *
 * Vanilla-level gate: gamemasters (op level 3+) and the singleplayer owner may do
 * everything. The view and escape nodes are open to every player.
 *
 * Optional fine-grained overrides for players below gamemaster level -- checked AFTER
 * the vanilla gate so they can ADD permissions, never subtract the default rights:
 *   "structuralsafety.*"          - everything
 *   "structuralsafety.manage"
 *   "structuralsafety.inspect"
 *   "structuralsafety.test"
 *   "structuralsafety.audit"
 *   "structuralsafety.view"
 *   "structuralsafety.escape"
 */
public final class Perms {

    private Perms() {}

    public static final String VIEW = "structuralsafety.view";
    public static final String MANAGE = "structuralsafety.manage";
    public static final String INSPECT = "structuralsafety.inspect";
    public static final String TEST = "structuralsafety.test";
    public static final String AUDIT = "structuralsafety.audit";
    public static final String ESCAPE = "structuralsafety.escape";
    public static final String WILDCARD = "structuralsafety.*";

    public static final Set<String> ALL_NODES = Set.of(VIEW, MANAGE, INSPECT, TEST, AUDIT, ESCAPE, WILDCARD);

    /** True when the permission set is at least gamemaster (op level 3). */
    public static boolean atLeastGameMaster(PermissionSet perms) {
        if (perms instanceof LevelBasedPermissionSet lbps) {
            return lbps.level().isEqualOrHigherThan(PermissionLevel.GAMEMASTERS);
        }
        // A permission set that is not level-based passes only when it is the all-permissions set.
        return perms == PermissionSet.ALL_PERMISSIONS;
    }

    /** Command-source-based manage check (gamemaster, singleplayer owner or manage override). */
    public static boolean canManage(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        // Sources without a player, such as the console, get only the gamemaster check.
        return atLeastGameMaster(source.permissions())
                || (player != null && (isSingleplayerOwner(player) || granted(player, MANAGE)));
    }

    /** Player-based manage check. */
    public static boolean canManage(ServerPlayer player) {
        return atLeastGameMaster(player.permissions())
                || isSingleplayerOwner(player)
                || granted(player, MANAGE);
    }

    public static boolean canInspect(CommandSourceStack source) {
        return has(source, INSPECT);
    }

    public static boolean canTest(CommandSourceStack source) {
        return has(source, TEST);
    }

    public static boolean canAudit(CommandSourceStack source) {
        return has(source, AUDIT);
    }

    public static boolean canEscape(CommandSourceStack source) {
        return has(source, ESCAPE);
    }

    /** Node check for a command source; non-player sources need gamemaster level. */
    public static boolean has(CommandSourceStack source, String node) {
        if (atLeastGameMaster(source.permissions())) return true;
        ServerPlayer player = source.getPlayer();
        // Sources without a player below gamemaster get nothing, not even view or escape.
        if (player == null) return false;
        return has(player, node);
    }

    public static boolean has(ServerPlayer player, String node) {
        if (atLeastGameMaster(player.permissions()) || isSingleplayerOwner(player)) return true;
        // View and escape are open to every player.
        if (node.equals(VIEW) || node.equals(ESCAPE)) return true;
        return granted(player, node);
    }

    /* ---------- overrides ---------- */

    /** Adds a node for a player (subject = UUID or name). False when the node is invalid or already set. */
    public static boolean grant(String subject, String node) {
        // Only known nodes are stored. Revoke has no such check and simply returns false for an
        // unknown node.
        if (!ALL_NODES.contains(node)) return false;
        // Keys are trimmed and lower-cased, so "Steve " and "steve" share one entry. This matches
        // the lower-cased lookups in granted.
        String key = normalizeSubject(subject);
        List<String> nodes = ModConfig.PERMISSION_OVERRIDES.computeIfAbsent(key, k -> new ArrayList<>());
        // The contains check keeps each node listed once. ArrayList.add always returns true, so
        // the result says whether the node was new.
        return !nodes.contains(node) && nodes.add(node);
    }

    /** Removes a node for a player. False when not set. */
    public static boolean revoke(String subject, String node) {
        String key = normalizeSubject(subject);
        List<String> nodes = ModConfig.PERMISSION_OVERRIDES.get(key);
        if (nodes == null || !nodes.remove(node)) return false;
        // Empty lists are dropped, so a subject with no nodes leaves no entry behind.
        if (nodes.isEmpty()) ModConfig.PERMISSION_OVERRIDES.remove(key);
        return true;
    }

    private static boolean granted(ServerPlayer player, String node) {
        // A node can be granted under the UUID key, the name key or both. Either one is enough.
        List<String> byUuid = ModConfig.PERMISSION_OVERRIDES.get(player.getStringUUID().toLowerCase(Locale.ROOT));
        List<String> byName = ModConfig.PERMISSION_OVERRIDES.get(player.getName().getString().toLowerCase(Locale.ROOT));
        return contains(byUuid, node) || contains(byName, node);
    }

    private static boolean contains(List<String> nodes, String node) {
        // A wildcard in a subject's list grants every node.
        return nodes != null && (nodes.contains(node) || nodes.contains(WILDCARD));
    }

    private static boolean isSingleplayerOwner(ServerPlayer player) {
        return player.level().getServer().isSingleplayerOwner(player.nameAndId());
    }

    private static String normalizeSubject(String subject) {
        return subject.trim().toLowerCase(Locale.ROOT);
    }
}
