/*
 * Builds the Brigadier command trees for the mod's admin features: inspect, preview, diagnostics,
 * and a "tools" tree with config reload, validation and repair, presets, permission overrides,
 * chunk scans and feedback toggles. Each public method returns a LiteralArgumentBuilder for the
 * caller to attach under a parent command. Executors do little work themselves. They pass it to
 * ModConfig, ConfigValidator, Perms, FeatureRegionManager, ProtectionInspector and
 * ProtectionMetrics, then report the outcome as chat lines. Repair and preset apply take effect
 * only through a trailing "confirm" literal. Results follow the Brigadier convention of 1 for
 * success and 0 for failure or refusal.
 */
package de.selrivik.structuralsafety.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.selrivik.structuralsafety.audit.AuditLog;
import de.selrivik.structuralsafety.config.ConfigValidator;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionInspector;
import de.selrivik.structuralsafety.diagnostics.ProtectionMetrics;
import de.selrivik.structuralsafety.feature.FeatureRegionManager;
import de.selrivik.structuralsafety.protection.AdventureModeManager;
import de.selrivik.structuralsafety.tempblock.TempBlockManager;
import de.selrivik.structuralsafety.test.TechnicalTestMode;
import de.selrivik.structuralsafety.util.Perms;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class AdminToolsCommand {
    /**
     * The preset names that the bare "preset" listing shows and that "apply" suggests. Typed names
     * are not checked against this list. On confirm, ModConfig.applyPreset decides whether a name
     * is known.
     */
    private static final List<String> PRESETS = List.of("vanilla_friendly", "anti_grief", "strict", "adventure_map");

    private AdminToolsCommand() {}

    /**
     * Requires Perms.canInspect. A source with no player, such as the console, gets the
     * player-required message and a result of 0 instead of an inspection.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> inspectSubtree() {
        return Commands.literal("inspect")
                .requires(Perms::canInspect)
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return playerRequired(context.getSource(), "Inspect");
                    ProtectionInspector.inspect(player);
                    return 1;
                });
    }

    /**
     * The command result follows previewTarget's boolean, so a failed preview counts as a failed
     * command. Non-player sources are refused the same way as in inspect.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> previewSubtree() {
        return Commands.literal("preview")
                .requires(Perms::canInspect)
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return playerRequired(context.getSource(), "Preview");
                    return ProtectionInspector.previewTarget(player) ? 1 : 0;
                });
    }

    /**
     * Brigadier checks each node's requires on the way down the tree. "diagnostics reset"
     * therefore needs both canAudit and canManage, while the bare form needs only canAudit.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> diagnosticsSubtree() {
        return Commands.literal("diagnostics")
                .requires(Perms::canAudit)
                .executes(context -> sendDiagnostics(context.getSource()))
                .then(Commands.literal("reset").requires(Perms::canManage).executes(context -> {
                    ProtectionMetrics.reset();
                    // Passing true as the second sendSuccess argument broadcasts the message to
                    // other operators as well as the sender.
                    context.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§aDiagnostic counters reset."), true);
                    return 1;
                }));
    }

    /**
     * The tools root with no argument prints help. Each child literal routes to a helper below or
     * to a nested subtree builder.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> adminToolsSubtree() {
        return Commands.literal("tools")
                .executes(context -> sendToolsHelp(context.getSource()))
                .then(Commands.literal("reload").executes(context -> reloadConfig(context.getSource())))
                .then(Commands.literal("validate").executes(context -> validateConfig(context.getSource())))
                .then(Commands.literal("repair")
                        .executes(context -> confirmRequired(context.getSource(), "/structuralsafety admin tools repair confirm"))
                        .then(Commands.literal("confirm").executes(context -> {
                            // repairSafe returns how many config entries it changed, and that
                            // count is echoed in the message.
                            int changed = ConfigValidator.repairSafe();
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "§8[§6Structural Safety§8] §7» §f§aSafe repair complete: §e" + changed
                                            + " §aentry/entries changed. Missing mod content was retained."), true);
                            return 1;
                        })))
                .then(presetSubtree())
                .then(permissionSubtree())
                .then(scanSubtree())
                .then(feedbackSubtree());
    }

    /**
     * Three levels. "preset" lists the names, "apply <name>" previews a summary and asks for
     * confirmation, and "apply <name> confirm" applies the preset. The name is a single word, so
     * the suggestions are only hints and any word gets through the parser.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> presetSubtree() {
        return Commands.literal("preset")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(
                            "§8[§6Structural Safety§8] §7» §f§7Available presets: §e" + String.join("§7, §e", PRESETS)), false);
                    context.getSource().sendSuccess(() -> Component.literal(
                            "§8[§6Structural Safety§8] §7» §f§7Apply with §e/structuralsafety admin tools preset apply <name> confirm"), false);
                    return 1;
                })
                .then(Commands.literal("apply")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(PRESETS, builder))
                                .executes(context -> {
                                    String name = StringArgumentType.getString(context, "name");
                                    // The preview goes through presetSummary, which lowercases the
                                    // name. For example, "STRICT" shows the strict summary, and
                                    // any unrecognised name shows the "will not be applied" text.
                                    // The preview still returns 0 through confirmRequired.
                                    context.getSource().sendSuccess(() -> Component.literal(
                                            "§8[§6Structural Safety§8] §7» §f§7Preset preview: §e" + name + " §8- §7" + presetSummary(name)), false);
                                    return confirmRequired(context.getSource(), "/structuralsafety admin tools preset apply " + name + " confirm");
                                })
                                .then(Commands.literal("confirm").executes(context -> {
                                    String name = StringArgumentType.getString(context, "name");
                                    // The name is passed to applyPreset exactly as typed. A false
                                    // return means no preset was applied, and none of the
                                    // follow-up steps run.
                                    if (!ModConfig.applyPreset(name)) {
                                        context.getSource().sendFailure(Component.literal(
                                                "§8[§6Structural Safety§8] §7» §fUnknown preset: " + name));
                                        return 0;
                                    }
                                    // AdventureModeManager is refreshed after a preset succeeds
                                    // and before success is reported, so the refresh runs against
                                    // the new settings.
                                    AdventureModeManager.forceRefreshAll();
                                    context.getSource().sendSuccess(() -> Component.literal(
                                            "§8[§6Structural Safety§8] §7» §f§aPreset applied: §e" + name
                                                    + "§7. Protected structure/feature selections were not changed."), true);
                                    return 1;
                                }))));
    }

    /**
     * The bare "permission" command lists every node in Perms.ALL_NODES. "list <subject>" shows
     * the overrides stored for one subject, and grant and revoke share permissionMutation.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> permissionSubtree() {
        return Commands.literal("permission")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(
                            "§8[§6Structural Safety§8] §7» §f§7Nodes: §e" + String.join("§7, §e", Perms.ALL_NODES)), false);
                    return 1;
                })
                .then(Commands.literal("list")
                        .then(Commands.argument("subject", StringArgumentType.word())
                                .suggests(AdminToolsCommand::suggestPlayers)
                                .executes(context -> {
                                    // Overrides are keyed by the canonical subject, not the typed
                                    // text. If "Alex" is online, the lookup uses Alex's lowercase
                                    // UUID string. Otherwise it uses "alex".
                                    String subject = canonicalSubject(context.getSource(), StringArgumentType.getString(context, "subject"));
                                    // A subject with no entry falls back to an empty list and is
                                    // shown as "(none)".
                                    List<String> nodes = ModConfig.PERMISSION_OVERRIDES.getOrDefault(subject, List.of());
                                    context.getSource().sendSuccess(() -> Component.literal(
                                            "§8[§6Structural Safety§8] §7» §f§7" + subject + ": §e" + (nodes.isEmpty() ? "(none)" : String.join(", ", nodes))), false);
                                    return 1;
                                })))
                .then(permissionMutation("grant", true))
                .then(permissionMutation("revoke", false));
    }

    /**
     * Builds the grant or revoke branch. The flag picks Perms.grant or Perms.revoke, and also the
     * wording of the success message.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> permissionMutation(String literal, boolean grant) {
        return Commands.literal(literal)
                .then(Commands.argument("subject", StringArgumentType.word())
                        .suggests(AdminToolsCommand::suggestPlayers)
                        .then(Commands.argument("node", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(Perms.ALL_NODES, builder))
                                .executes(context -> {
                                    String subject = canonicalSubject(context.getSource(), StringArgumentType.getString(context, "subject"));
                                    // Trimming and lowercasing make "  Foo.Bar " and "foo.bar" the
                                    // same node before Perms sees it.
                                    String node = normalized(StringArgumentType.getString(context, "node"));
                                    boolean changed = grant ? Perms.grant(subject, node) : Perms.revoke(subject, node);
                                    // Perms reports false when nothing changed. In that case the
                                    // config is not saved and the command returns 0.
                                    if (!changed) {
                                        context.getSource().sendFailure(Component.literal(
                                                "§8[§6Structural Safety§8] §7» §fPermission was not changed. Check subject, node and current state."));
                                        return 0;
                                    }
                                    // Saving happens only after a real change, so the new override
                                    // is written before the success message goes out.
                                    ModConfig.save();
                                    context.getSource().sendSuccess(() -> Component.literal(
                                            "§8[§6Structural Safety§8] §7» §f§a" + (grant ? "Granted " : "Revoked ")
                                                    + "§e" + node + " §a" + (grant ? "to " : "from ") + "§e" + subject), true);
                                    return 1;
                                })));
    }

    /**
     * "scan" with no argument and "scan status" both print the status of the caller's scan.
     * "start" without a radius uses 8.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> scanSubtree() {
        return Commands.literal("scan")
                .executes(context -> scanStatus(context.getSource()))
                .then(Commands.literal("start")
                        .executes(context -> startScan(context.getSource(), 8))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 16))
                                .executes(context -> startScan(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("status").executes(context -> scanStatus(context.getSource())))
                .then(Commands.literal("cancel").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return playerRequired(context.getSource(), "Scan cancellation");
                    // Cancellation needs a player, because FeatureRegionManager looks scans up by
                    // player. The result follows whether a scan was cancelled.
                    return FeatureRegionManager.cancelScan(player) ? 1 : 0;
                }));
    }

    /**
     * The bare "feedback" command prints all six flags on one line. Each child toggle receives a
     * getter and a setter lambda over one ModConfig static field, so a single builder serves every
     * flag.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> feedbackSubtree() {
        return Commands.literal("feedback")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(
                            "§8[§6Structural Safety§8] §7» §f§7area=" + onOff(ModConfig.feedbackAreaMessages)
                                    + " §7info_hint=" + onOff(ModConfig.feedbackInfoHint)
                                    + " §7denied=" + onOff(ModConfig.feedbackDeniedMessages)
                                    + " §7sounds=" + onOff(ModConfig.feedbackSounds)
                                    + " §7escape_hint=" + onOff(ModConfig.feedbackEscapeHint)
                                    + " §7temp_timer=" + onOff(ModConfig.feedbackTempBlockTimer)), false);
                    return 1;
                })
                .then(feedbackToggle("area", () -> ModConfig.feedbackAreaMessages, value -> ModConfig.feedbackAreaMessages = value))
                .then(feedbackToggle("info_hint", () -> ModConfig.feedbackInfoHint, value -> ModConfig.feedbackInfoHint = value))
                .then(feedbackToggle("denied", () -> ModConfig.feedbackDeniedMessages, value -> ModConfig.feedbackDeniedMessages = value))
                .then(feedbackToggle("sounds", () -> ModConfig.feedbackSounds, value -> ModConfig.feedbackSounds = value))
                .then(feedbackToggle("escape_hint", () -> ModConfig.feedbackEscapeHint, value -> ModConfig.feedbackEscapeHint = value))
                .then(feedbackToggle("temp_timer", () -> ModConfig.feedbackTempBlockTimer, value -> ModConfig.feedbackTempBlockTimer = value));
    }

    /**
     * "<name>" alone shows the current value. "<name> true|false" writes the value, saves the
     * config and refreshes AdventureModeManager, in that order, so the change is persisted before
     * the refresh runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> feedbackToggle(String name,
                                                                             BooleanSupplier getter,
                                                                             Consumer<Boolean> setter) {
        return Commands.literal(name)
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(
                            "§8[§6Structural Safety§8] §7» §f" + name + ": " + onOff(getter.getAsBoolean())), false);
                    return 1;
                })
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(context -> {
                            boolean value = BoolArgumentType.getBool(context, "enabled");
                            // The Consumer<Boolean> autoboxes the primitive. The setter lambda
                            // unboxes it back into the static boolean field.
                            setter.accept(value);
                            ModConfig.save();
                            AdventureModeManager.forceRefreshAll();
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "§8[§6Structural Safety§8] §7» §f§a" + name + " set to " + onOff(value)), true);
                            return 1;
                        }));
    }

    /**
     * Takes one ProtectionMetrics snapshot so all metric lines show the same moment. Region and
     * temporary-block counts are summed over every loaded level, and config validation runs live
     * on each call.
     */
    public static int sendDiagnostics(CommandSourceStack source) {
        ProtectionMetrics.Snapshot metrics = ProtectionMetrics.snapshot();
        int featureRegions = 0;
        int tempBlocks = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            // Counts add up across levels. For example, 3 regions in the overworld and 2 in the
            // nether print as "Feature regions: 5".
            featureRegions += FeatureRegionManager.data(level).size();
            tempBlocks += TempBlockManager.data(level).entries().size();
        }
        AuditLog.Status audit = AuditLog.status();
        ConfigValidator.ValidationReport validation = ConfigValidator.validate(source.getServer());
        // featureRegions and tempBlocks are reassigned inside the loop, so they are not
        // effectively final. The message-supplier lambdas need these final copies to capture them.
        int finalFeatureRegions = featureRegions;
        int finalTempBlocks = tempBlocks;
        source.sendSuccess(() -> Component.literal("\n§6=== Structural Safety Diagnostics ==="), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Lookups: §e" + metrics.lookups()
                + " §8| §7hits: §e" + metrics.hits() + " §8(§7structure §e" + metrics.structureHits()
                + "§7, feature §e" + metrics.featureHits() + "§8)"), false);
        // Locale.ROOT keeps the decimal point fixed whatever the server's locale is. For example,
        // an average of 12.345 renders as "12.35".
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f" + String.format(Locale.ROOT,
                "§7Lookup time: §e%.2f µs avg §8| §e%.2f µs max",
                metrics.averageMicros(), metrics.maxMicros())), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Denied: §e"
                + metrics.deniedActions() + " §8| §7allowed breaks: §e" + metrics.allowedBreaks()
                + " §8| §7placements: §e" + metrics.allowedPlacements() + " §8| §7escapes: §e"
                + metrics.escapes()), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Feature regions: §e"
                + finalFeatureRegions + " §8| §7temporary blocks: §e" + finalTempBlocks
                + " §8| §7scan jobs: §e" + FeatureRegionManager.activeScanJobs()), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Audit: "
                + (audit.running() ? "§arunning" : "§cstopped") + " §8| §7pending/written/failures: §e"
                + audit.pending() + "/" + audit.written() + "/" + audit.failures()), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Config: "
                + (validation.valid() ? "§avalid" : "§cinvalid") + " §8| §7errors/warnings: §e"
                + validation.errors().size() + "/" + validation.warnings().size()), false);
        // lastReport can return null, which is checked here. The self-test line appears only when
        // a report exists, and shows passed/failed/warnings.
        TechnicalTestMode.TestReport test = TechnicalTestMode.lastReport();
        if (test != null) {
            source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Last self-test: "
                    + (test.successful() ? "§aPASS" : "§cFAIL") + " §8| §e" + test.passed()
                    + "/" + test.failed() + "/" + test.warnings()), false);
        }
        return 1;
    }

    /**
     * Works in two stages. First, the file on disk is checked with validateFile. If it has errors,
     * nothing is applied and at most 8 of them are shown. Only a file that passes reaches
     * reloadSafely.
     */
    public static int reloadConfig(CommandSourceStack source) {
        List<String> rawErrors = ConfigValidator.validateFile(ModConfig.configPath());
        if (!rawErrors.isEmpty()) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fReload rejected before applying changes; the live configuration is untouched."));
            rawErrors.stream().limit(8).forEach(error -> source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f§c" + error)));
            return 0;
        }
        // reloadSafely receives a supplier that returns server-aware validation errors. The
        // success flag, message and errors come back in the ReloadResult.
        ModConfig.ReloadResult result = ModConfig.reloadSafely(() -> ConfigValidator.validate(source.getServer()).errors());
        if (!result.successful()) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f" + result.message()));
            result.errors().stream().limit(8).forEach(error -> source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f§c" + error)));
            return 0;
        }
        // After a successful reload, protection state is refreshed and the test mode is told,
        // before the new config is validated again. That fresh validation supplies the warning
        // count, which is the full total even though only 8 warnings are printed.
        AdventureModeManager.forceRefreshAll();
        TechnicalTestMode.onConfigReload();
        ConfigValidator.ValidationReport report = ConfigValidator.validate(source.getServer());
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§aConfiguration reloaded. §6"
                + report.warnings().size() + " §7warning(s)."), true);
        report.warnings().stream().limit(8).forEach(warning -> source.sendSuccess(() -> Component.literal(
                "§8[§6Structural Safety§8] §7» §f§6WARN: §7" + warning), false));
        return 1;
    }

    /**
     * Errors go out as failures and warnings as normal messages, each list capped at 10 lines. The
     * header shows full totals, so 14 errors read "14 error(s)" with only 10 listed. The result is
     * 1 only when the report is valid.
     */
    public static int validateConfig(CommandSourceStack source) {
        ConfigValidator.ValidationReport report = ConfigValidator.validate(source.getServer());
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (report.valid() ? "§a" : "§c") + "Config validation: " + report.errors().size()
                + " error(s), " + report.warnings().size() + " warning(s)."), false);
        report.errors().stream().limit(10).forEach(error -> source.sendFailure(Component.literal(
                "§8[§6Structural Safety§8] §7» §f§c" + error)));
        report.warnings().stream().limit(10).forEach(warning -> source.sendSuccess(() -> Component.literal(
                "§8[§6Structural Safety§8] §7» §f§6" + warning), false));
        return report.valid() ? 1 : 0;
    }

    /**
     * Shared by "scan start" with and without an explicit radius. FeatureRegionManager.startScan's
     * boolean becomes the command result.
     */
    private static int startScan(CommandSourceStack source, int radius) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return playerRequired(source, "Background scan");
        return FeatureRegionManager.startScan(player, radius) ? 1 : 0;
    }

    private static int scanStatus(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return playerRequired(source, "Scan status");
        // A null status means the player has no running scan. That case is reported and returns 0,
        // not 1.
        FeatureRegionManager.ScanStatus status = FeatureRegionManager.scanStatus(player);
        if (status == null) {
            source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7No background scan is running."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7Scan: §e"
                + status.processed() + "/" + status.total() + " §8| §7loaded/skipped: §e"
                + status.loaded() + "/" + status.skippedUnloaded() + " §8| §7new: §a"
                + status.addedRegions()), false);
        return 1;
    }

    private static int sendToolsHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("\n§6=== Structural Safety Admin Tools ==="), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools reload §7- safe config reload with rollback"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools validate/repair §7- config health"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools preset §7- guarded policy presets"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools permission §7- fine-grained grants"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools scan §7- throttled loaded-chunk scan"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e... tools feedback §7- player messages and sounds"), false);
        return 1;
    }

    /**
     * The unconfirmed form of a guarded command is sent as a failure and returns 0, so scripts and
     * command blocks see that nothing ran.
     */
    private static int confirmRequired(CommandSourceStack source, String command) {
        source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fConfirmation required: " + command));
        return 0;
    }

    /**
     * The common refusal for sources without a player. It names the action and always returns 0.
     */
    private static int playerRequired(CommandSourceStack source, String action) {
        source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f" + action + " can only be used by a player."));
        return 0;
    }

    /**
     * Locale.ROOT lowercasing avoids locale-specific case rules, so the same input always gives
     * the same key.
     */
    private static String normalized(String value) {
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Player names are matched against online players only. A match is stored under the lowercase
     * UUID string. An offline name stays as the normalised name, so the same person can end up
     * with two different keys depending on whether they were online.
     */
    private static String canonicalSubject(CommandSourceStack source, String value) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(value);
        return online == null ? normalized(value) : online.getStringUUID().toLowerCase(Locale.ROOT);
    }

    private static String onOff(boolean value) {
        return value ? "§aON" : "§cOFF";
    }

    /**
     * Used only for the preview text. Lowercasing here means case variants still show the matching
     * summary, and the default branch covers any other name.
     */
    private static String presetSummary(String name) {
        return switch (normalized(name)) {
            case "vanilla_friendly" -> "normal Vanilla mining, default weak/temp/permanent lists";
            case "anti_grief" -> "default weak/temp lists, sneaking required, no permanent placement";
            case "strict" -> "no structure block mining, only temporary lights, no permanent placement";
            case "adventure_map" -> "no mining or placement allow-lists; safe vanilla block interactions remain";
            default -> "unknown preset; it will not be applied";
        };
    }

    /**
     * Suggests the names of online players. canonicalSubject later turns a chosen online name into
     * that player's UUID.
     */
    private static CompletableFuture<Suggestions> suggestPlayers(CommandContext<CommandSourceStack> context,
                                                                 SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(context.getSource().getServer().getPlayerList().getPlayers()
                .stream().map(player -> player.getName().getString()), builder);
    }
}
