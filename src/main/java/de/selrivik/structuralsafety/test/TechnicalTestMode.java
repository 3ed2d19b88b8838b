/*
 * Provides an in-memory test mode that registers synthetic protected areas per player and runs a
 * self-test of configuration, registries, break-rule evaluation, region geometry, the command tree
 * and the live protection lookup. register hooks server start (the self-test runs only when
 * ModConfig.technicalTestMode is set), server stop (clearAll) and player disconnect (removeArea).
 * TEST_AREAS is the shared state: createArea, removeArea, clearAll and the self-test probe write
 * it, while findAreaAt and its public wrappers read it. runSelfTest gathers results in an
 * Accumulator, freezes them into a TestReport stored as lastReport and logs failures and warnings;
 * the player overload also sends a chat summary.
 */
package de.selrivik.structuralsafety.test;

import com.mojang.brigadier.tree.CommandNode;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.config.ConfigValidator;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionInspector;
import de.selrivik.structuralsafety.feature.FeatureRegion;
import de.selrivik.structuralsafety.platform.PlatformEnvironment;
import de.selrivik.structuralsafety.platform.ServerLifecycleEvents;
import de.selrivik.structuralsafety.platform.ServerPlayConnectionEvents;
import de.selrivik.structuralsafety.protection.AdventureModeManager;
import de.selrivik.structuralsafety.protection.StructureProtection;
import de.selrivik.structuralsafety.util.Lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Test-only mode for validating the real protection path without altering the world.
 *
 * <p>Synthetic areas are keyed by the player's UUID and kept only in memory. They are removed on disconnect,
 * server stop, a config reload that disables the mode, or by explicit command.</p>
 */
public final class TechnicalTestMode {
    /**
     * These ids mark synthetic areas; createArea picks one by kind, and findProtectionAt reports
     * it as the hit id.
     */
    public static final String TEST_STRUCTURE_ID = "structuralsafety:technical_test_structure";
    public static final String TEST_FEATURE_ID = "structuralsafety:technical_test_feature";
    /**
     * One area per key; a second createArea for the same player replaces the first. Being a
     * concurrent map, it can be iterated in findAreaAt while entries are added or removed without
     * throwing. The self-test also adds a short-lived entry under a fixed UUID.
     */
    private static final Map<UUID, TestArea> TEST_AREAS = new ConcurrentHashMap<>();
    /**
     * Volatile so a report written by runSelfTest is visible to any thread calling lastReport();
     * null before the first run and again after clearAll.
     */
    private static volatile TestReport lastReport;

    private TechnicalTestMode() {
    }

    public static void register() {
        // The flag is read only when the server starts; the stop and disconnect hooks run whatever
        // the flag is, so areas are dropped even if the mode was turned off meanwhile.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (!ModConfig.technicalTestMode) {
                return;
            }
            StructuralSafety.LOGGER.warn("Structural Safety technical test mode is enabled. "
                    + "Synthetic test areas are available and are not saved.");
            runSelfTest(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearAll());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                removeArea(handler.player, false));
    }

    /** Runs the automated self-test and writes the detailed result to the server log. */
    public static TestReport runSelfTest(MinecraftServer server) {
        // nanoTime is monotonic; dividing the difference by 1_000_000 gives whole milliseconds,
        // e.g. 12_345_678 ns becomes 12 ms.
        long started = System.nanoTime();
        Accumulator result = new Accumulator();

        // Each check appends its details in call order, so the report lists them in this sequence;
        // testCommands can return early without stopping the checks after it.
        testConfig(result);
        testRegistries(server, result);
        testBreakPolicies(result);
        testFeatureGeometry(result);
        testCommands(server, result);
        testLiveProtectionPath(server, result);

        TestReport report = result.finish((System.nanoTime() - started) / 1_000_000L);
        // Stored whether the run passed or failed, replacing the previous report.
        lastReport = report;
        if (report.failed() == 0) {
            StructuralSafety.LOGGER.info(
                    "Structural Safety self-test passed: {} checks, {} warning(s), {} ms",
                    report.passed(), report.warnings(), report.durationMillis());
        } else {
            StructuralSafety.LOGGER.error(
                    "Structural Safety self-test failed: {} passed, {} failed, {} warning(s), {} ms",
                    report.passed(), report.failed(), report.warnings(), report.durationMillis());
        }
        // PASS details are not logged one by one; they show only in the summary count.
        for (String detail : report.details()) {
            if (detail.startsWith("FAIL: ")) {
                StructuralSafety.LOGGER.error("Self-test {}", detail);
            } else if (detail.startsWith("WARN: ")) {
                StructuralSafety.LOGGER.warn("Self-test {}", detail);
            }
        }
        return report;
    }

    /** Runs {@link #runSelfTest(MinecraftServer)} and sends a concise, localized summary to the requester. */
    public static TestReport runSelfTest(MinecraftServer server, ServerPlayer player) {
        // Also updates lastReport through the other overload.
        TestReport report = runSelfTest(server);
        sendReport(player, report);
        return report;
    }

    public static void sendReport(ServerPlayer player, TestReport report) {
        boolean de = Lang.isDE(player);
        // Summary is green when nothing failed, red otherwise; only the leading phrase switches
        // language, the count labels stay English.
        String color = report.failed() == 0 ? "§a" : "§c";
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + color
                + (de ? "Technischer Selbsttest: " : "Technical self-test: ")
                + "§e" + report.passed() + " §7passed, §c" + report.failed() + " §7failed, §6"
                + report.warnings() + " §7warnings (" + report.durationMillis() + " ms)"));
        // Only FAIL lines (red) and WARN lines (gold) are sent, so a clean run shows just the
        // header.
        for (String detail : report.details()) {
            if (detail.startsWith("FAIL: ") || detail.startsWith("WARN: ")) {
                String lineColor = detail.startsWith("FAIL: ") ? "§c" : "§6";
                player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                        + lineColor + detail));
            }
        }
    }

    public static boolean createArea(ServerPlayer player, StructureProtection.Kind kind, int horizontalRadius) {
        // When the mode is off the map is left untouched and the player gets the disabled message
        // instead.
        if (!ModConfig.technicalTestMode) {
            sendDisabled(player);
            return false;
        }
        // Clamps the radius to 2..32: 50 becomes 32, 0 becomes 2, 10 stays 10.
        int radius = Math.max(2, Math.min(32, horizontalRadius));
        BlockPos center = player.blockPosition();
        // Bounds are inclusive, so the box is 2r+1 blocks wide in X and Z and 11 blocks tall (4
        // below to 6 above the player's block); with r=8 that is 17×11×17.
        BoundingBox box = new BoundingBox(center.getX() - radius, center.getY() - 4, center.getZ() - radius,
                center.getX() + radius, center.getY() + 6, center.getZ() + radius);
        // Any kind other than STRUCTURE gets the feature id.
        String id = kind == StructureProtection.Kind.STRUCTURE ? TEST_STRUCTURE_ID : TEST_FEATURE_ID;
        // The dimension is stored as its identifier string and compared with the level's in
        // findAreaAt.
        TEST_AREAS.put(player.getUUID(), new TestArea(player.level().dimension().identifier().toString(),
                kind, id, box));
        // Called after every change to TEST_AREAS in this class except the self-test probe.
        AdventureModeManager.forceRefreshAll();
        boolean de = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§a"
                + (de ? "Temporarer technischer Testbereich erstellt. " : "Temporary technical test area created. ")
                + "§7" + (kind == StructureProtection.Kind.STRUCTURE ? "Structure" : "Feature")
                + ", radius " + radius + "."));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                + (de ? "Er nutzt die echte Schutzlogik und verandert keine Weltblocke."
                    : "It uses the real protection path and changes no world blocks.")));
        return true;
    }

    public static boolean toggleFeatureArea(ServerPlayer player, int horizontalRadius) {
        // An existing area of either kind is removed; otherwise a feature area is created. A true
        // result means the remove or create succeeded, so it does not say which happened.
        if (hasArea(player)) {
            return removeArea(player, true);
        }
        return createArea(player, StructureProtection.Kind.FEATURE, horizontalRadius);
    }

    /** Creates the temporary area, runs diagnostics and prints the manual Survival-mode test steps. */
    public static boolean startScenario(ServerPlayer player) {
        // Fixed radius 8; on false createArea has already sent the disabled message.
        if (!createArea(player, StructureProtection.Kind.FEATURE, 8)) {
            return false;
        }
        // Re-read from the map; the null check covers the entry being gone by the time it is read.
        TestArea area = TEST_AREAS.get(player.getUUID());
        if (area != null) {
            ProtectionInspector.preview(player, area.box());
        }
        // The self-test's live check uses its own key and removes only that, so the player's area
        // stays in place.
        TestReport report = runSelfTest(player.level().getServer(), player);
        boolean de = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("\n§6=== Structural Safety Manual Scenario ==="));
        // Only a warning; the manual steps are printed either way.
        if (player.isCreative() || player.isSpectator()) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "§cDu bist im Creative/Spectator-Modus und umgehst den Schutz. Wechsle für den Handtest zu Survival."
                        : "§cYou are in Creative/Spectator and bypass protection. Switch to Survival for the hands-on test.")));
        }
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§71. Versuche einen normalen Block abzubauen: muss blockiert werden."
                    : "§71. Try to mine a normal block: it must be denied.")));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§72. Platziere Fackel und Stein: Fackel temporär erlaubt, Stein blockiert."
                    : "§72. Place a torch and stone: torch temporarily allowed, stone denied.")));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§73. Prüfe Meldung/Partikel und nutze danach /structuralsafety escape."
                    : "§73. Check feedback/particles, then use /structuralsafety escape.")));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§7Der Bereich verschwindet beim Abmelden/Neustart oder mit §e/structuralsafety test area remove"
                    : "§7The area disappears on logout/restart or with §e/structuralsafety test area remove")));
        // The result reflects the automated self-test only, not the manual steps.
        return report.successful();
    }

    public static boolean removeArea(ServerPlayer player, boolean notify) {
        // remove is atomic, so only one caller gets the entry; the refresh and success message
        // happen only when an area existed.
        TestArea removed = TEST_AREAS.remove(player.getUUID());
        if (removed == null) {
            if (notify) {
                boolean de = Lang.isDE(player);
                player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§e"
                        + (de ? "Du hast keinen technischen Testbereich." : "You do not have a technical test area.")));
            }
            return false;
        }
        AdventureModeManager.forceRefreshAll();
        if (notify) {
            boolean de = Lang.isDE(player);
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§a"
                    + (de ? "Technischer Testbereich entfernt." : "Technical test area removed.")));
        }
        return true;
    }

    public static boolean hasArea(ServerPlayer player) {
        // Counts an area of either kind and does not consult the config flag.
        return TEST_AREAS.containsKey(player.getUUID());
    }

    public static int areaCount() {
        return TEST_AREAS.size();
    }

    public static BoundingBox findBoxAt(ServerLevel level, BlockPos pos) {
        // Null when no area contains the position or the mode is off.
        TestArea area = findAreaAt(level, pos);
        return area == null ? null : area.box();
    }

    public static StructureProtection.ProtectionHit findProtectionAt(ServerLevel level, BlockPos pos) {
        // Builds a new ProtectionHit from the first matching area's kind, id and box.
        TestArea area = findAreaAt(level, pos);
        return area == null ? null
                : new StructureProtection.ProtectionHit(area.kind(), area.id(), area.box());
    }

    public static TestReport lastReport() {
        return lastReport;
    }

    public static String environmentName() {
        return PlatformEnvironment.isDevelopmentEnvironment() ? "development" : "production";
    }

    public static void onConfigReload() {
        // Areas survive a reload that keeps the mode on; turning it off also clears lastReport.
        if (!ModConfig.technicalTestMode) {
            clearAll();
        }
    }

    private static TestArea findAreaAt(ServerLevel level, BlockPos pos) {
        // Checking the flag first makes any leftover entries invisible once the mode is off.
        if (!ModConfig.technicalTestMode) {
            return null;
        }
        String dimension = level.dimension().identifier().toString();
        // Linear scan that returns the first area matching both dimension and position; where
        // areas overlap, which one wins depends on the map's unspecified iteration order.
        for (TestArea area : TEST_AREAS.values()) {
            if (area.dimension().equals(dimension) && area.contains(pos)) {
                return area;
            }
        }
        return null;
    }

    private static void clearAll() {
        // Drops every player's area and the stored report together.
        TEST_AREAS.clear();
        lastReport = null;
        AdventureModeManager.forceRefreshAll();
    }

    public static void sendDisabled(ServerPlayer player) {
        boolean de = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§c"
                + (de ? "Technischer Testmodus ist deaktiviert. Setze technical_test_mode in der Config auf true und starte neu."
                    : "Technical test mode is disabled. Set technical_test_mode to true in the config and restart.")));
    }

    private static void testConfig(Accumulator result) {
        // A cooldown of zero is accepted, but the temporary duration must be at least one minute.
        if (ModConfig.cooldownMinutes < 0L || ModConfig.tempMinutes < 1L) {
            result.fail("Timer configuration is out of range");
        } else {
            result.pass("Timer configuration is in range");
        }

        boolean validFeatures = true;
        // Each bad entry adds its own FAIL; the single pass line appears only if none failed. A
        // null settings value counts as invalid, radii must lie in 0..128 inclusive, and equal min
        // and max offsets are allowed.
        for (Map.Entry<String, ModConfig.FeatureSettings> entry : ModConfig.FEATURE_SETTINGS.entrySet()) {
            ModConfig.FeatureSettings settings = entry.getValue();
            if (settings != null && settings.radiusX >= 0 && settings.radiusX <= 128
                    && settings.radiusZ >= 0 && settings.radiusZ <= 128
                    && settings.maxYOffset >= settings.minYOffset) {
                continue;
            }
            result.fail("Invalid feature bounds for " + entry.getKey());
            validFeatures = false;
        }
        if (validFeatures) {
            result.pass("Feature bounds are valid");
        }

        // Always a pass; it records the environment and flag in the details.
        result.pass("Runtime profile is " + environmentName()
                + "; technical_test_mode=" + ModConfig.technicalTestMode);
    }

    private static void testLiveProtectionPath(MinecraftServer server, Accumulator result) {
        // Uses whichever level the iterator yields first; next() throws if the server has no
        // levels.
        ServerLevel level = server.getAllLevels().iterator().next();
        // Fixed key for the probe entry, which the finally block removes.
        UUID id = UUID.fromString("d20caec5-918f-4cb4-8452-5ea361843474");
        BlockPos pos = new BlockPos(29_999_000, 0, 29_999_000);
        // The probe box spans x and z ±1 around pos and y from −1 to 2, so pos at y=0 lies inside.
        BoundingBox box = new BoundingBox(pos.getX() - 1, -1, pos.getZ() - 1,
                pos.getX() + 1, 2, pos.getZ() + 1);
        TEST_AREAS.put(id, new TestArea(level.dimension().identifier().toString(),
                StructureProtection.Kind.FEATURE, TEST_FEATURE_ID, box));
        // finally removes the probe even if the lookup throws, so it never outlives the check.
        try {
            StructureProtection.ProtectionHit hit = StructureProtection.findProtectionAt(level, pos);
            // All four conditions must hold so the hit is shown to come from this probe's kind, id
            // and exact box rather than some other protection at that spot.
            if (hit != null && hit.kind() == StructureProtection.Kind.FEATURE
                    && TEST_FEATURE_ID.equals(hit.id()) && hit.box().equals(box)) {
                result.pass("Synthetic area reaches the live unified protection lookup");
            } else {
                result.fail("Synthetic area did not reach the live unified protection lookup");
            }
        } finally {
            TEST_AREAS.remove(id);
        }

        ConfigValidator.ValidationReport validation = ConfigValidator.validate(server);
        if (validation.valid()) {
            result.pass("Runtime configuration passes semantic validation");
        } else {
            // Each validation error becomes its own FAIL; warnings below are reported whether or
            // not validation passed.
            validation.errors().forEach(error -> result.fail("Config validation: " + error));
        }
        validation.warnings().forEach(warning -> result.warn("Config validation: " + warning));

        // Checks the file on disk as a later reload would read it, separately from the values
        // already loaded.
        List<String> rawErrors = ConfigValidator.validateFile(ModConfig.configPath());
        if (rawErrors.isEmpty()) {
            result.pass("Configuration file passes raw pre-reload validation");
        } else {
            rawErrors.forEach(error -> result.fail("Raw config validation: " + error));
        }
    }

    private static void testRegistries(MinecraftServer server, Accumulator result) {
        // lookupOrThrow throws when the registry is absent, which would end the self-test at this
        // point.
        Registry<Structure> structures = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Registry<ConfiguredFeature<?, ?>> features =
                server.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);

        // Only structures mapped to true are checked; feature entries with null settings or
        // enabled=false are skipped.
        checkIds("enabled structure", ModConfig.STRUCTURE_SETTINGS.entrySet().stream()
                .filter(Map.Entry::getValue).map(Map.Entry::getKey).toList(), structures.keySet(), result);
        checkIds("enabled feature", ModConfig.FEATURE_SETTINGS.entrySet().stream()
                .filter(entry -> entry.getValue() != null && entry.getValue().enabled)
                .map(Map.Entry::getKey).toList(), features.keySet(), result);
        // Blocks and items are checked against the built-in registries, not the server's dynamic
        // ones.
        checkIds("breakable block", ModConfig.WEAK_BLOCK_IDS, BuiltInRegistries.BLOCK.keySet(), result);
        checkIds("interaction block", ModConfig.INTERACT_ALLOWED, BuiltInRegistries.BLOCK.keySet(), result);
        checkIds("temporary item", ModConfig.TEMP_PLACE_ITEMS, BuiltInRegistries.ITEM.keySet(), result);
        checkIds("permanent item", ModConfig.PERM_PLACE_ITEMS, BuiltInRegistries.ITEM.keySet(), result);

        boolean rulesValid = checkRules("structure", ModConfig.STRUCTURE_BREAK_RULES, result);
        // Non-short-circuit &= so feature rules are still checked and reported after structure
        // rules fail.
        rulesValid &= checkRules("feature", ModConfig.FEATURE_BREAK_RULES, result);
        if (rulesValid) {
            result.pass("Custom break rules are valid");
        }
    }

    private static void checkIds(String label,
                                 Collection<String> configured,
                                 Collection<Identifier> registered,
                                 Accumulator result) {
        // An unparseable value is a FAIL and is not also counted as missing; a parseable but
        // unregistered one is only a WARN. The two pass lines are independent, e.g. one bad syntax
        // and nothing missing yields one FAIL and the registered pass; an empty collection yields
        // both passes.
        int invalid = 0;
        int missing = 0;
        for (String value : configured) {
            final Identifier id;
            try {
                id = Identifier.parse(value);
            } catch (RuntimeException exception) {
                result.fail("Invalid " + label + " identifier: " + value);
                invalid++;
                continue;
            }
            if (!registered.contains(id)) {
                result.warn("Configured " + label + " is not registered: " + value);
                missing++;
            }
        }
        if (invalid == 0) {
            result.pass("All " + label + " identifiers are syntactically valid");
        }
        if (missing == 0) {
            result.pass("All configured " + label + " identifiers are registered");
        }
    }

    private static boolean checkRules(String label,
                                       Map<String, ModConfig.BreakRule> rules,
                                       Accumulator result) {
        boolean valid = true;
        for (Map.Entry<String, ModConfig.BreakRule> entry : rules.entrySet()) {
            try {
                // A bad key fails but the rule's blocks are still checked.
                Identifier.parse(entry.getKey());
            } catch (RuntimeException exception) {
                result.fail("Invalid " + label + " break-rule identifier: " + entry.getKey());
                valid = false;
            }
            ModConfig.BreakRule rule = entry.getValue();
            // A null rule, mode or block list fails and skips the block loop for that entry.
            if (rule == null || rule.mode == null || rule.blocks == null) {
                result.fail("Incomplete " + label + " break rule: " + entry.getKey());
                valid = false;
                continue;
            }
            for (String block : rule.blocks) {
                try {
                    Identifier id = Identifier.parse(block);
                    // Unregistered blocks only warn and leave valid unchanged; only unparseable
                    // ones clear it.
                    if (!BuiltInRegistries.BLOCK.keySet().contains(id)) {
                        result.warn("Break-rule block is not registered: " + block);
                    }
                } catch (RuntimeException exception) {
                    result.fail("Invalid break-rule block identifier: " + block);
                    valid = false;
                }
            }
        }
        return valid;
    }

    private static void testBreakPolicies(Accumulator result) {
        List<String> global = List.of("test:global");
        ModConfig.BreakRule inherit = new ModConfig.BreakRule();
        ModConfig.BreakRule extend = rule(ModConfig.BreakRuleMode.EXTEND, "test:custom");
        ModConfig.BreakRule replace = rule(ModConfig.BreakRuleMode.REPLACE, "test:custom");
        ModConfig.BreakRule none = rule(ModConfig.BreakRuleMode.NONE);

        // Expected truth table: a default-constructed rule matches only the global list, EXTEND
        // matches global and custom, REPLACE only custom, NONE neither.
        boolean correct = ModConfig.evaluateBreakRule(inherit, global, "test:global")
                && !ModConfig.evaluateBreakRule(inherit, global, "test:custom")
                && ModConfig.evaluateBreakRule(extend, global, "test:global")
                && ModConfig.evaluateBreakRule(extend, global, "test:custom")
                && !ModConfig.evaluateBreakRule(replace, global, "test:global")
                && ModConfig.evaluateBreakRule(replace, global, "test:custom")
                && !ModConfig.evaluateBreakRule(none, global, "test:global")
                && !ModConfig.evaluateBreakRule(none, global, "test:custom");
        if (correct) {
            result.pass("INHERIT/EXTEND/REPLACE/NONE break policies behave correctly");
        } else {
            result.fail("Break-policy evaluation returned an unexpected result");
        }
    }

    private static ModConfig.BreakRule rule(ModConfig.BreakRuleMode mode, String... blocks) {
        // Relies on a new BreakRule carrying a mutable, non-null blocks list; with no arguments
        // (NONE) nothing is added.
        ModConfig.BreakRule rule = new ModConfig.BreakRule();
        rule.mode = mode;
        rule.blocks.addAll(List.of(blocks));
        return rule;
    }

    private static void testFeatureGeometry(Accumulator result) {
        FeatureRegion region = new FeatureRegion("test:geometry",
                new BlockPos(-2, 10, -4), new BlockPos(3, 15, 5));
        BoundingBox box = region.boundingBox();
        // Both corners must be inside and x=4, one past maxX, outside, proving bounds are
        // inclusive; the box must equal the corners exactly.
        boolean correct = region.contains(new BlockPos(-2, 10, -4))
                && region.contains(new BlockPos(3, 15, 5))
                && region.contains(new BlockPos(0, 12, 0))
                && !region.contains(new BlockPos(4, 12, 0))
                && box.minX() == -2 && box.maxX() == 3
                && box.minY() == 10 && box.maxY() == 15
                && box.minZ() == -4 && box.maxZ() == 5;
        if (correct) {
            result.pass("Feature-region boundary geometry is inclusive and correct");
        } else {
            result.fail("Feature-region boundary geometry is incorrect");
        }
    }

    private static void testCommands(MinecraftServer server, Accumulator result) {
        CommandNode<CommandSourceStack> root = server.getCommands().getDispatcher().getRoot()
                .getChild("structuralsafety");
        // getChild yields null for an absent node; without the root a single FAIL is recorded and
        // the branch checks are skipped.
        if (root == null) {
            result.fail("/structuralsafety command root is missing");
            return;
        }

        CommandNode<CommandSourceStack> admin = root.getChild("admin");
        // Null-safe so a missing admin node makes the check below false instead of throwing.
        CommandNode<CommandSourceStack> tools = admin == null ? null : admin.getChild("tools");
        // One combined check: any missing branch gives one generic FAIL that does not name the
        // branch.
        boolean correct = root.getChild("menu") != null
                && root.getChild("escape") != null
            && root.getChild("inspect") != null
            && root.getChild("preview") != null
            && root.getChild("diagnostics") != null
            && root.getChild("test") != null
                && admin != null
                && admin.getChild("structure") != null
                && admin.getChild("feature") != null
            && admin.getChild("test") != null
            && tools != null
            && tools.getChild("reload") != null
            && tools.getChild("validate") != null
            && tools.getChild("preset") != null
            && tools.getChild("permission") != null
                && tools.getChild("scan") != null;
        if (correct) {
            result.pass("Public, admin, structure, feature and test commands are registered");
        } else {
            result.fail("One or more Structural Safety command branches are missing");
        }
    }

    /** A temporary protected area: its dimension, protection kind, synthetic id and inclusive bounds. */
    private record TestArea(String dimension, StructureProtection.Kind kind, String id, BoundingBox box) {
        private boolean contains(BlockPos pos) {
            // Inclusive on all six faces: with minX −1 and maxX 1, x=1 is inside and x=2 is not.
            return pos.getX() >= box.minX() && pos.getX() <= box.maxX()
                    && pos.getY() >= box.minY() && pos.getY() <= box.maxY()
                    && pos.getZ() >= box.minZ() && pos.getZ() <= box.maxZ();
        }
    }

    /**
     * details is the immutable list from finish, in the order checks ran; each entry starts with
     * PASS, FAIL or WARN, which runSelfTest and sendReport match on.
     */
    public record TestReport(int passed, int failed, int warnings, long durationMillis,
                             List<String> details) {
        public boolean successful() {
            // Warnings do not affect success.
            return failed == 0;
        }
    }

    /**
     * Created fresh for each run and used only within runSelfTest, so counts never mix between
     * runs.
     */
    private static final class Accumulator {
        private int passed;
        private int failed;
        private int warnings;
        private final List<String> details = new ArrayList<>();

        private void pass(String detail) {
            passed++;
            details.add("PASS: " + detail);
        }

        private void fail(String detail) {
            failed++;
            details.add("FAIL: " + detail);
        }

        private void warn(String detail) {
            warnings++;
            details.add("WARN: " + detail);
        }

        private TestReport finish(long durationMillis) {
            // List.copyOf snapshots the details so the report stays fixed once built.
            return new TestReport(passed, failed, warnings, durationMillis, List.copyOf(details));
        }
    }
}
