/*
 * Builds and registers the whole /structuralsafety Brigadier tree, and renders every chat reply,
 * menu, pager and toggle panel that the tree shows. Registration runs through the platform
 * callback, and the registry context it supplies is passed into the block and item arguments, so
 * list edits accept only registered ids. Handlers read and write the static fields and collections
 * of ModConfig directly, call ModConfig.save() after each change, and then print a confirmation or
 * a refreshed view. Most views are chat components whose click events run or prefill further
 * subcommands of this same tree, so the command strings built here must keep matching the literal
 * paths registered in register(). Structure and feature ids are shown as humanized names, and the
 * same humanizing function turns typed names back into stored ids.
 */
package de.selrivik.structuralsafety.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.feature.FeatureRegionManager;
import de.selrivik.structuralsafety.menu.StructuralSafetyMenu;
import de.selrivik.structuralsafety.platform.CommandRegistrationCallback;
import de.selrivik.structuralsafety.protection.EscapeService;
import de.selrivik.structuralsafety.protection.StructureProtection;
import de.selrivik.structuralsafety.test.TechnicalTestMode;
import de.selrivik.structuralsafety.util.Lang;
import de.selrivik.structuralsafety.util.Perms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Registers the {@code /structuralsafety} command root and builds the
 * complete subtree interactively: the root opens a German/English main menu where
 * every entry is a clickable command link, and the admin tree lets you
 * toggle individual {@link ModConfig#STRUCTURE_SETTINGS structures} and
 * {@link ModConfig#FEATURE_SETTINGS features} like vanilla Minecraft On/Off
 * buttons - with a click on the status instead of having to type IDs by hand.
 *
 * Block and item lists only accept registry entries through the vanilla
 * resource/item argument, so typos in IDs cannot end up in the config.
 */
public final class StructuralSafetyCommand {
    /**
     * Never instantiated. register() is the public entry point, and every other member is a static
     * helper used behind it.
     */
    private StructuralSafetyCommand() {}

    /**
     * Only adds a listener; the tree is built when the platform fires the callback with a
     * dispatcher. Every handler returns 1 when it acts and 0 when it refuses, and Brigadier
     * reports that number as the command result.
     */
    public static void register() {
        // The registryAccess from the callback goes to every block, item and break-rule subtree,
        // because BlockStateArgument and ItemArgument need it to parse and suggest registry
        // entries. The four protection toggles reuse one builder with a getter/setter pair, so
        // explosions, fire, lava and traps each accept a bare toggle or an explicit boolean.
        // Permission gates sit on the escape, admin and test literals. A requires() on a parent
        // makes all of its children unreachable, so the nodes under admin carry no checks of their
        // own.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                literal("structuralsafety")
                        // Root: interactive main menu.
                        .executes(ctx -> sendMainMenu(ctx.getSource()))
                        .then(literal("help")
                                .executes(ctx -> sendMainMenu(ctx.getSource())))
                        .then(AdminToolsCommand.inspectSubtree())
                        .then(AdminToolsCommand.previewSubtree())
                        .then(AdminToolsCommand.diagnosticsSubtree())
                        .then(technicalTestSubtree())
                        // menu: opens the graphical main menu
                        .then(literal("menu")
                                .executes(ctx -> {
                                    // getPlayer() is null for console or command-block sources.
                                    // The graphical menu needs a player, so such sources get an
                                    // explicit failure message rather than a silent 0.
                                    ServerPlayer player = ctx.getSource().getPlayer();
                                    if (player == null) {
                                        ctx.getSource().sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fThis menu can only be opened by a player."));
                                        return 0;
                                    }
                                    StructuralSafetyMenu.open(player);
                                    return 1;
                                }))
                        // info: compact status dump (chat text output).
                        .then(literal("info")
                                .executes(ctx -> {
                                    // Unlike menu, a non-player source gets no message here, only
                                    // the 0 result, because every line below goes to the player's
                                    // own chat.
                                    ServerPlayer player = ctx.getSource().getPlayer();
                                    if (player == null) {
                                        return 0;
                                    }
                                    // The language is resolved once per invocation, and the two
                                    // branches below repeat the same lines with German or English
                                    // labels.
                                    boolean de = Lang.isDE(player);

                                    player.sendSystemMessage(Component.literal("\n§6--- Structural Safety Info ---"));
                                    // Area-specific break rules are printed before the global
                                    // values, so the player sees what applies where they stand
                                    // before the shared lists.
                                    sendCurrentAreaInfo(player, de);
                                    if (de) {
                                        // Both timers are printed as the raw minute values stored
                                        // in ModConfig; no conversion happens here.
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fEscape Cooldown: §e" + ModConfig.cooldownMinutes + " Min."));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fTemporäre Lebensdauer: §e" + ModConfig.tempMinutes + " Min."));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fOp-Bypass: " + (ModConfig.opBypass ? "§aAN" : "§cAUS")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fExplosions-Schutz: " + (ModConfig.protectExplosions ? "§aAN" : "§cAUS") + " §7| Feuer: " + (ModConfig.protectFire ? "§aAN" : "§cAUS") + " §7| Lava: " + (ModConfig.protectLava ? "§aAN" : "§cAUS")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fFallen aktiv: " + (ModConfig.trapsActive ? "§aAN" : "§cAUS")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fAbbauen: §e" + (ModConfig.weakBlocksRequireSneaking
                                                ? "Schleichen + normaler Linksklick" : "normaler Vanilla-Linksklick")));
                                    } else {
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fEscape Cooldown: §e" + ModConfig.cooldownMinutes + " min."));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fTemp Block Lifetime: §e" + ModConfig.tempMinutes + " min."));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fOp-Bypass: " + (ModConfig.opBypass ? "§aON" : "§cOFF")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fExplosion protection: " + (ModConfig.protectExplosions ? "§aON" : "§cOFF") + " §7| Fire: " + (ModConfig.protectFire ? "§aON" : "§cOFF") + " §7| Lava: " + (ModConfig.protectLava ? "§aON" : "§cOFF")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fTraps active: " + (ModConfig.trapsActive ? "§aON" : "§cOFF")));
                                        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §fBreaking: §e" + (ModConfig.weakBlocksRequireSneaking
                                                ? "Sneak + normal left-click" : "normal Vanilla left-click")));
                                    }
                                    // The first two lists hold block ids and the last two hold
                                    // item ids. The isBlock flag decides which registry
                                    // translatableName uses to look up each id, so it must match
                                    // the list passed.
                                    sendInlineList(player, ModConfig.WEAK_BLOCK_IDS, true, de ? "Abbaubare Blöcke: " : "Breakable Blocks: ");
                                    sendInlineList(player, ModConfig.INTERACT_ALLOWED, true, de ? "Interaktive Blöcke: " : "Interactive Blocks: ");
                                    sendInlineList(player, ModConfig.TEMP_PLACE_ITEMS, false, de ? "Temporäre Items: " : "Temporary Items: ");
                                    sendInlineList(player, ModConfig.PERM_PLACE_ITEMS, false, de ? "Permanente Items: " : "Permanent Items: ");
                                    // Sprawling and deep entries appear only as counts here; their
                                    // clickable lists live under admin structure sprawling list
                                    // and deep list.
                                    player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "Sprawling-Strukturen: §e" : "Sprawling Structures: §e") + ModConfig.SPRAWLING_STRUCTURES.size()));
                                    player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "Tiefen-Strukturen (Gruben): §e" : "Deep Structures (pits): §e") + ModConfig.DEEP_STRUCTURES.size()));
                                    // Only FEATURE_SETTINGS entries whose enabled flag is set are
                                    // counted, so features that have stored settings but are
                                    // switched off are left out of this number.
                                    player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "Geschützte Features: §e" : "Protected features: §e")
                                            + ModConfig.FEATURE_SETTINGS.values().stream().filter(settings -> settings.enabled).count()));
                                    // The structure and feature rule maps are summed into one
                                    // count, so a structure rule and a feature rule with the same
                                    // id count twice.
                                    player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "Individuelle Typ-Regeln: §e" : "Custom type rules: §e")
                                            + (ModConfig.STRUCTURE_BREAK_RULES.size() + ModConfig.FEATURE_BREAK_RULES.size())));
                                    // Reports the config flag only; whether a self-test has run is
                                    // shown by the test status command instead.
                                    player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "Technischer Testmodus: " : "Technical test mode: ")
                                            + (ModConfig.technicalTestMode ? "§aON" : "§cOFF")));
                                    return 1;
                                }))
                        // escape: teleports the player to safety.
                        .then(literal("escape").requires(Perms::canEscape)
                                .executes(ctx -> {
                                    // A non-player source cannot be teleported and gets 0 without
                                    // a message.
                                    ServerPlayer player = ctx.getSource().getPlayer();
                                    if (player == null) {
                                        return 0;
                                    }
                                    // The boolean from EscapeService.escape is mapped to 1 or 0.
                                    // This handler sends no message of its own, whatever the
                                    // outcome.
                                    return EscapeService.escape(player) ? 1 : 0;
                                }))
                        // admin: separate subtree with its own permission check for all config changes.
                        .then(literal("admin").requires(Perms::canManage)
                                // Plain "admin" shows the admin menu with clickable submenus.
                                .executes(ctx -> sendAdminMenu(ctx.getSource()))
                                // opbypass: one on/off switch for the op protection bypass.
                                .then(literal("opbypass")
                                        .executes(ctx -> {
                                            // Without an argument the node only reports the
                                            // current value and saves nothing; the false flag
                                            // keeps this read-only reply out of the operator
                                            // broadcast.
                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "§8[§6Structural Safety§8] §7» §fOp-Bypass: "
                                                            + (ModConfig.opBypass ? de ? "§aAN" : "§aON"
                                                            : de ? "§cAUS" : "§cOFF")), false);
                                            return 1;
                                        })
                                        .then(argument("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                    // The field is assigned before save() and before the
                                                    // reply, so the message lambda reads the updated
                                                    // value. Passing true to sendSuccess also relays the
                                                    // change to other operators and the server log.
                                                    ModConfig.opBypass = BoolArgumentType.getBool(ctx, "enabled");
                                                    ModConfig.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§8[§6Structural Safety§8] §7» §f"
                                                                    + (de ? "Op-Bypass: " : "Op-Bypass: ")
                                                                    + (ModConfig.opBypass
                                                                    ? de ? "§aAN§7 (Ops umgehen den Schutz)" : "§aON§7 (Ops bypass protection)"
                                                                    : de ? "§cAUS§7 (Ops unterliegen dem Schutz)" : "§cOFF§7 (Ops are also protected)")), true);
                                                    return 1;
                                                })))

                                // protection: clickable status panel to protect blocks from environment destruction.
                                .then(literal("protection")
                                        .executes(ctx -> sendProtectionPanel(ctx.getSource()))
                                        .then(protectionToggle("explosions", () -> ModConfig.protectExplosions, v -> ModConfig.protectExplosions = v))
                                        .then(protectionToggle("fire", () -> ModConfig.protectFire, v -> ModConfig.protectFire = v))
                                        .then(protectionToggle("lava", () -> ModConfig.protectLava, v -> ModConfig.protectLava = v))
                                        .then(protectionToggle("traps", () -> ModConfig.trapsActive, v -> ModConfig.trapsActive = v)))
                                // time: cooldown and temp block timer.
                                .then(literal("time")
                                        .executes(ctx -> sendTimeMenu(ctx.getSource()))
                                        .then(literal("escape")
                                                .then(argument("m", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> {
                                                            // The argument minimum of 0 allows a zero cooldown.
                                                            // The reply re-reads ModConfig.cooldownMinutes after
                                                            // the assignment, so it echoes the stored value.
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            ModConfig.cooldownMinutes = IntegerArgumentType.getInteger(ctx, "m");
                                                            ModConfig.save();
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "§8[§6Structural Safety§8] §7» §f"
                                                                            + (de ? "§aEscape-Zeit gesetzt: §e" + ModConfig.cooldownMinutes + " Min."
                                                                            : "§aEscape time set: §e" + ModConfig.cooldownMinutes + " min.")), true);
                                                            return 1;
                                                        })))
                                        .then(literal("temp")
                                                .then(argument("m", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> {
                                                            // The minimum here is 1, unlike the escape cooldown,
                                                            // so Brigadier rejects a temporary-block lifetime of
                                                            // zero minutes before this handler runs.
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            ModConfig.tempMinutes = IntegerArgumentType.getInteger(ctx, "m");
                                                            ModConfig.save();
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "§8[§6Structural Safety§8] §7» §f"
                                                                            + (de ? "§aTemporäre-Block-Zeit gesetzt: §e" + ModConfig.tempMinutes + " Min."
                                                                            : "§aTemp block time set: §e" + ModConfig.tempMinutes + " min.")), true);
                                                            return 1;
                                                        }))))
                                // allow: lists of weak blocks, interactive blocks and placeable items.
                                .then(literal("allow")
                                        .executes(ctx -> sendAllowMenu(ctx.getSource()))
                                        .then(blockListSubtree("break", ModConfig.WEAK_BLOCK_IDS, true,
                                                "Abbaubare Blöcke", "Breakable Blocks",
                                                "Abbaubarer Block", "Breakable block", registryAccess))
                                        .then(blockListSubtree("interact", ModConfig.INTERACT_ALLOWED, true,
                                                "Interaktive Blöcke", "Interactive Blocks",
                                                "Interaktiver Block", "Interactive block", registryAccess))
                                        .then(literal("place")
                                                .then(itemListSubtree("temp", ModConfig.TEMP_PLACE_ITEMS,
                                                        "Temporäre Items/Blöcke", "Temporary Items/Blocks",
                                                        "Temporäres Item", "Temporary item", "allow place temp", registryAccess))
                                                .then(itemListSubtree("perm", ModConfig.PERM_PLACE_ITEMS,
                                                        "Permanente Items/Blöcke", "Permanent Items/Blocks",
                                                        "Permanentes Item", "Permanent item", "allow place perm", registryAccess))))
                                .then(featureSubtree(registryAccess))
                                .then(technicalTestSubtree())
                                .then(AdminToolsCommand.adminToolsSubtree())
                                // structure: all structure-specific settings in one place (break rules, list,
                                // protectall/unprotectall, protect/unprotect by ID or name, sprawling and deep).
                                .then(literal("structure")
                                        // Plain "structure" shows the first page of the structure list.
                                        .executes(ctx -> {
                                            // The bare structure node opens page 1 of the same
                                            // pager as structure list. A null player yields 0 here
                                            // before showStructureList is reached.
                                            ServerPlayer p = ctx.getSource().getPlayer();
                                            return p == null ? 0 : showStructureList(p, 1, Lang.isDE(p));
                                        })
                                        .then(breakRulesSubtree(false, registryAccess))
                                        .then(literal("list")
                                                .executes(ctx -> showStructureList(ctx.getSource().getPlayer(), 1, Lang.isDE(ctx.getSource().getPlayer())))
                                                .then(argument("page", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> showStructureList(ctx.getSource().getPlayer(), IntegerArgumentType.getInteger(ctx, "page"), Lang.isDE(ctx.getSource().getPlayer())))))
                                        .then(literal("protectall")
                                                .executes(ctx -> {
                                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                    // Only existing keys are overwritten and no ids are
                                                    // added, so structures absent from
                                                    // STRUCTURE_SETTINGS stay unknown. save() runs once
                                                    // after the loop, not once per key.
                                                    for (String key : ModConfig.STRUCTURE_SETTINGS.keySet()) {
                                                        ModConfig.STRUCTURE_SETTINGS.put(key, true);
                                                    }
                                                    ModConfig.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§8[§6Structural Safety§8] §7» §f"
                                                                    + (de ? "§aAlle Strukturen wurden AKTIVIERT!" : "§aAll structures have been ENABLED!")), true);
                                                    // The broadcast flag is true, so a bulk change is
                                                    // announced to other operators as well as the
                                                    // sender.
                                                    return 1;
                                                }))
                                        .then(literal("unprotectall")
                                                .executes(ctx -> {
                                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                    // Mirror of protectall: every known structure is set
                                                    // to false in place, saved once, and announced with
                                                    // the broadcast flag.
                                                    for (String key : ModConfig.STRUCTURE_SETTINGS.keySet()) {
                                                        ModConfig.STRUCTURE_SETTINGS.put(key, false);
                                                    }
                                                    ModConfig.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "§8[§6Structural Safety§8] §7» §f"
                                                                    + (de ? "§cAlle Strukturen wurden DEAKTIVIERT!" : "§cAll structures have been DISABLED!")), true);
                                                    return 1;
                                                }))
                                        .then(literal("protect")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.STRUCTURE_SETTINGS.keySet()), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            // The greedy string takes the rest of the line, so
                                                            // multi-word names such as "Woodland Mansion" arrive
                                                            // intact. resolveStructureId accepts that name or
                                                            // the raw id and returns the stored key.
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            String targetId = resolveStructureId(input, ModConfig.STRUCTURE_SETTINGS.keySet());
                                                            if (targetId != null) {
                                                                // The display name is derived from the resolved id,
                                                                // not from the typed input, so "woodland mansion" is
                                                                // echoed back as "Woodland Mansion".
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                ModConfig.STRUCTURE_SETTINGS.put(targetId, true);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7ist nun §aGESCHÜTZT (ON)" : " §7is now §aPROTECTED (ON)")), true);
                                                            } else {
                                                                // An unknown name is reported through sendSuccess
                                                                // and the handler still returns 1, so a miss does
                                                                // not count as a failed command.
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f"
                                                                                + (de ? "§cStruktur nicht gefunden." : "§cStructure not found.")), true);
                                                            }
                                                            return 1;
                                                        })))
                                        .then(literal("unprotect")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.STRUCTURE_SETTINGS.keySet()), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            // Same resolution as protect. The key must already
                                                            // exist in STRUCTURE_SETTINGS, so unprotect can
                                                            // switch a structure off but never introduces a new
                                                            // one.
                                                            String targetId = resolveStructureId(input, ModConfig.STRUCTURE_SETTINGS.keySet());
                                                            if (targetId != null) {
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                ModConfig.STRUCTURE_SETTINGS.put(targetId, false);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7ist nun §cUNgeschützt (OFF)" : " §7is now §cUNPROTECTED (OFF)")), true);
                                                            } else {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f"
                                                                                + (de ? "§cStruktur nicht gefunden." : "§cStructure not found.")), true);
                                                            }
                                                            return 1;
                                                        })))
                                // sprawling: protect the overall area instead of only the individual piece boxes.
                                .then(literal("sprawling")
                                        .then(literal("list")
                                                .executes(ctx -> showSprawlingList(ctx.getSource().getPlayer(), Lang.isDE(ctx.getSource().getPlayer()))))
                                        .then(literal("add")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.STRUCTURE_SETTINGS.keySet()), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            // Candidates come from all known structures, not
                                                            // only the protected ones, so a structure can be
                                                            // marked sprawling while its protection is off.
                                                            String targetId = resolveStructureId(input, ModConfig.STRUCTURE_SETTINGS.keySet());
                                                            // Three outcomes are checked in order: unknown id,
                                                            // already listed, newly added. Only the last one
                                                            // saves, so repeating the command leaves the config
                                                            // file untouched.
                                                            if (targetId == null) {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§cStruktur nicht gefunden." : "§cStructure not found.")), true);
                                                            } else if (ModConfig.SPRAWLING_STRUCTURES.contains(targetId)) {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§e⚠ Bereits in der Sprawling-Liste." : "§e⚠ Already in sprawling list.")), true);
                                                            } else {
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                // The contains check just above means this path
                                                                // never adds the same id to SPRAWLING_STRUCTURES
                                                                // twice.
                                                                ModConfig.SPRAWLING_STRUCTURES.add(targetId);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7nutzt jetzt §aGesamt-Bereich (Sprawling)" : " §7now uses §aoverall area (sprawling)")), true);
                                                            }
                                                            return 1;
                                                        })))
                                        .then(literal("remove")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.SPRAWLING_STRUCTURES), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            // Removal resolves only against the sprawling list,
                                                            // matching its suggestions. A known structure that
                                                            // is not in the list therefore gets the not-in-list
                                                            // warning, not a not-found message.
                                                            String targetId = resolveStructureId(input, ModConfig.SPRAWLING_STRUCTURES);
                                                            // remove() is also the membership test: the id is
                                                            // checked and dropped in one call, and save() runs
                                                            // only when something was actually removed.
                                                            if (targetId != null && ModConfig.SPRAWLING_STRUCTURES.remove(targetId)) {
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7nutzt jetzt §cPer-Piece-Boxen" : " §7now uses §cper-piece boxes")), true);
                                                            } else {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§e⚠ Nicht in der Sprawling-Liste." : "§e⚠ Not in sprawling list.")), true);
                                                            }
                                                            return 1;
                                                        }))))
                                // deep: individually add/remove deep protection per structure under
                                // admin structure deep <list|add|remove>.
                                .then(literal("deep")
                                        .then(literal("list")
                                                .executes(ctx -> showDeepList(ctx.getSource().getPlayer(), Lang.isDE(ctx.getSource().getPlayer()))))
                                        .then(literal("add")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.STRUCTURE_SETTINGS.keySet()), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            // As with sprawling add, resolution uses all known
                                                            // structures. The duplicate check uses containsKey,
                                                            // so an existing depth, including a custom one from
                                                            // the config, is never overwritten by the fixed
                                                            // value.
                                                            String targetId = resolveStructureId(input, ModConfig.STRUCTURE_SETTINGS.keySet());
                                                            if (targetId == null) {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§cStruktur nicht gefunden." : "§cStructure not found.")), true);
                                                            } else if (ModConfig.DEEP_STRUCTURES.containsKey(targetId)) {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§e⚠ Bereits in der Tiefen-Liste." : "§e⚠ Already in deep list.")), true);
                                                            } else {
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                // New deep entries always get a depth of 15, and the
                                                                // reply states that figure. This command cannot set
                                                                // another depth, but showDeepList prints whatever
                                                                // value each entry holds.
                                                                ModConfig.DEEP_STRUCTURES.put(targetId, 15);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7wird jetzt §a15 Blöcke tief mitgeschützt" : " §7now also protected §a15 blocks deep")), true);
                                                            }
                                                            return 1;
                                                        })))
                                        .then(literal("remove")
                                                .then(argument("target", StringArgumentType.greedyString())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                                structureNameSuggestions(ModConfig.DEEP_STRUCTURES.keySet()), b))
                                                        .executes(ctx -> {
                                                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                                            String input = StringArgumentType.getString(ctx, "target");
                                                            String targetId = resolveStructureId(input, ModConfig.DEEP_STRUCTURES.keySet());
                                                            // DEEP_STRUCTURES.remove returns the old depth or
                                                            // null, so a non-null result proves the entry
                                                            // existed. save() and the success message follow
                                                            // only in that case.
                                                            if (targetId != null && ModConfig.DEEP_STRUCTURES.remove(targetId) != null) {
                                                                String name = humanizeStructureIdPlain(targetId);
                                                                ModConfig.save();
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f§e" + name
                                                                                + (de ? " §7wird nicht mehr in die Tiefe geschützt" : " §7no longer gets deep protection")), true);
                                                            } else {
                                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                                        "§8[§6Structural Safety§8] §7» §f" + (de ? "§e⚠ Nicht in der Tiefen-Liste." : "§e⚠ Not in deep list.")), true);
                                                            }
                                                            return 1;
                                                        }))))))
        ));
    }


    /**
     * Returns a fresh builder on each call because the tree mounts it twice, at the root as test
     * and under admin as admin test. Both copies carry the same canTest gate, so the admin path
     * needs canManage as well.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> technicalTestSubtree() {
        return literal("test").requires(Perms::canTest)
                .executes(ctx -> sendTechnicalTestStatus(ctx.getSource()))
                .then(literal("status").executes(ctx -> sendTechnicalTestStatus(ctx.getSource())))
                .then(literal("run")
                        .executes(ctx -> {
                            // The flag is checked when the command runs, not in requires(), so the
                            // node stays visible and can explain how to enable it. Per the
                            // message, the setting takes effect only after a restart.
                            if (!ModConfig.technicalTestMode) {
                                ctx.getSource().sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fTechnical test mode is disabled. Set technical_test_mode to true and restart."));
                                return 0;
                            }
                            // runSelfTest returns a finished report before the handler continues;
                            // the summary line reads its success flag, counts and duration.
                            TechnicalTestMode.TestReport report = TechnicalTestMode.runSelfTest(ctx.getSource().getServer());
                            boolean de = Lang.isDE(ctx.getSource().getPlayer());
                            ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f" + (report.successful() ? "§a" : "§c")
                                    + (de ? "Selbsttest abgeschlossen: " : "Self-test complete: ") + "§e" + report.passed() + " §7passed, §c" + report.failed() + " §7failed, §6" + report.warnings() + " §7warnings (" + report.durationMillis() + " ms)"), false);
                            // Only details starting with FAIL: or WARN: are echoed, red or gold by
                            // prefix, so passing checks and any other detail strings stay out of
                            // chat.
                            for (String detail : report.details()) {
                                if (detail.startsWith("FAIL: ") || detail.startsWith("WARN: ")) {
                                    ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f" + (detail.startsWith("FAIL: ") ? "§c" : "§6") + detail), false);
                                }
                            }
                            // The result follows the report: a run with failures returns 0 even
                            // though it finished and printed its summary.
                            return report.successful() ? 1 : 0;
                        }))
                .then(literal("scenario")
                        .executes(ctx -> {
                            // The scenario needs a player, so other sources get a failure message;
                            // the boolean from startScenario becomes the command result.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) {
                                ctx.getSource().sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fThe manual technical scenario can only be started by a player."));
                                return 0;
                            }
                            return TechnicalTestMode.startScenario(player) ? 1 : 0;
                        }))
                .then(literal("area")
                        .executes(ctx -> sendTechnicalAreaHelp(ctx.getSource()))
                        .then(technicalAreaType("feature", StructureProtection.Kind.FEATURE))
                        .then(technicalAreaType("structure", StructureProtection.Kind.STRUCTURE))
                        .then(literal("remove")
                                .executes(ctx -> {
                                    // Removal is also tied to a player, so console sources are
                                    // refused with their own message.
                                    ServerPlayer player = ctx.getSource().getPlayer();
                                    if (player == null) {
                                        ctx.getSource().sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fA technical test area can only be removed by a player."));
                                        return 0;
                                    }
                                    // The true argument is passed through to removeArea as given,
                                    // and its boolean result decides between 1 and 0.
                                    return TechnicalTestMode.removeArea(player, true) ? 1 : 0;
                                })));
    }

    /**
     * Builds "<name> [radius]" for one protection kind. The bare literal uses radius 8, and an
     * explicit radius is limited to 2..32 by the argument type, so createTechnicalArea gets no
     * value outside that range from here.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> technicalAreaType(String name, StructureProtection.Kind kind) {
        return literal(name)
                .executes(ctx -> createTechnicalArea(ctx.getSource(), kind, 8))
                .then(argument("radius", IntegerArgumentType.integer(2, 32))
                        .executes(ctx -> createTechnicalArea(ctx.getSource(), kind, IntegerArgumentType.getInteger(ctx, "radius"))));
    }

    /**
     * Shared by both kinds and both radius forms, so the player check is written once here instead
     * of in every entry point.
     */
    private static int createTechnicalArea(CommandSourceStack source, StructureProtection.Kind kind, int radius) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fA technical test area can only be created by a player."));
            return 0;
        }
        return TechnicalTestMode.createArea(player, kind, radius) ? 1 : 0;
    }

    /**
     * The status line is always printed. The second line appears only when lastReport() is
     * non-null, which is when a self-test has already run. Its figures are passed/failed/warnings,
     * so "(12/0/1, 35 ms)" means twelve passed, none failed and one warning.
     */
    private static int sendTechnicalTestStatus(CommandSourceStack source) {
        boolean de = Lang.isDE(source.getPlayer());
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "Technischer Testmodus: " : "Technical test mode: ")
                + (ModConfig.technicalTestMode ? "§aON" : "§cOFF")
                + " §7| environment: §e" + TechnicalTestMode.environmentName()
                + " §7| areas: §e" + TechnicalTestMode.areaCount()), false);
        TechnicalTestMode.TestReport last = TechnicalTestMode.lastReport();
        if (last != null) {
            source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "Letzter Selbsttest: " : "Last self-test: ")
                    + (last.successful() ? "§aPASS" : "§cFAIL")
                    + " §7(" + last.passed() + "/" + last.failed() + "/" + last.warnings()
                    + ", " + last.durationMillis() + " ms)"), false);
        }
        return 1;
    }

    /**
     * Prints usage for the bare area node. It needs no player because it only writes text.
     */
    private static int sendTechnicalAreaHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + "Use /structuralsafety test area <feature|structure> [radius] or area remove."), false);
        return 1;
    }

    /**
     * One builder serves both structure and feature break rules. The feature flag selects the id
     * source in areaIds and is passed unchanged to every handler, and each subcommand re-reads the
     * id argument as a namespaced string such as "minecraft:desert_pyramid". Suggestions come from
     * the same areaIds list that each handler checks against.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> breakRulesSubtree(
            boolean feature, CommandBuildContext registryAccess) {
        return literal("break")
                .then(argument("id", IdentifierArgument.id())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                areaIds(c.getSource(), feature), b))
                        .executes(ctx -> showBreakRule(ctx.getSource(), feature,
                                IdentifierArgument.getId(ctx, "id").toString()))
                        .then(literal("list").executes(ctx -> showBreakRule(ctx.getSource(), feature,
                                IdentifierArgument.getId(ctx, "id").toString())))
                        .then(literal("mode")
                                .then(argument("mode", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                List.of("inherit", "extend", "replace", "none"), b))
                                        .executes(ctx -> setBreakRuleMode(ctx.getSource(), feature,
                                                IdentifierArgument.getId(ctx, "id").toString(),
                                                StringArgumentType.getString(ctx, "mode")))))
                        .then(literal("add")
                                .then(argument("block", BlockStateArgument.block(registryAccess))
                                        .executes(ctx -> changeBreakRuleBlock(ctx.getSource(), feature,
                                                IdentifierArgument.getId(ctx, "id").toString(),
                                                BuiltInRegistries.BLOCK.getKey(BlockStateArgument.getBlock(ctx, "block")
                                                        .getState().getBlock()).toString(), true))))
                        .then(literal("remove")
                                .then(argument("block", BlockStateArgument.block(registryAccess))
                                        .executes(ctx -> changeBreakRuleBlock(ctx.getSource(), feature,
                                                IdentifierArgument.getId(ctx, "id").toString(),
                                                BuiltInRegistries.BLOCK.getKey(BlockStateArgument.getBlock(ctx, "block")
                                                        .getState().getBlock()).toString(), false))))
                        .then(literal("reset")
                                .executes(ctx -> resetBreakRule(ctx.getSource(), feature,
                                        IdentifierArgument.getId(ctx, "id").toString()))));

    }

    private static int showBreakRule(CommandSourceStack source, boolean feature, String id) {
        // Every break-rule handler starts with this membership check, so rules can only be shown
        // or edited for ids that currently exist as known structures or as registered configured
        // features.
        if (!areaIds(source, feature).contains(id)) {
            return unknownArea(source, feature);
        }
        boolean de = Lang.isDE(source.getPlayer());
        // existingBreakRule creates nothing. A missing rule is displayed as inherit with no custom
        // blocks, so merely viewing a rule adds no config entry.
        ModConfig.BreakRule rule = ModConfig.existingBreakRule(feature, id);
        ModConfig.BreakRuleMode mode = rule == null ? ModConfig.BreakRuleMode.INHERIT : rule.mode;
        List<String> configured = rule == null ? List.of() : rule.blocks;
        // effectiveBreakBlocks resolves the mode against the shared and custom lists, so it can
        // differ from configured: under inherit it can list shared blocks while configured is
        // empty, and under none it is empty.
        List<String> effective = ModConfig.effectiveBreakBlocks(feature, id);
        source.sendSuccess(() -> Component.literal("\n§6--- " + humanizeStructureIdPlain(id)
                + (de ? " · Abbauregel ---" : " · Break rule ---")), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "Modus: §e" : "Mode: §e") + mode.configName), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "Eigene Blöcke: §e" : "Custom blocks: §e")
                + (configured.isEmpty() ? "-" : String.join(", ", configured))), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "Effektiv abbaubar: §e" : "Effectively breakable: §e")
                + (effective.isEmpty() ? (de ? "nichts" : "nothing") : String.join(", ", effective))), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§7Ändern mit mode/add/remove/reset." : "§7Change with mode/add/remove/reset.")), false);
        return 1;
    }

    private static int setBreakRuleMode(CommandSourceStack source, boolean feature, String id, String modeName) {
        if (!areaIds(source, feature).contains(id)) {
            return unknownArea(source, feature);
        }
        // Whatever mode fromConfig returns for an unrecognised word, its configName will not equal
        // that word. So input like "keep" fails here with the list of valid modes instead of
        // silently saving a different mode.
        ModConfig.BreakRuleMode mode = ModConfig.BreakRuleMode.fromConfig(modeName);
        if (!mode.configName.equalsIgnoreCase(modeName)) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f§cMode: inherit, extend, replace, none"));
            return 0;
        }
        // breakRule, unlike existingBreakRule, returns a rule object that is changed in place, so
        // the assignment is part of the config before save() writes it out. The refreshed view is
        // then returned as the result.
        ModConfig.breakRule(feature, id).mode = mode;
        ModConfig.save();
        return showBreakRule(source, feature, id);
    }

    private static int changeBreakRuleBlock(
            CommandSourceStack source, boolean feature, String id, String blockId, boolean add) {
        if (!areaIds(source, feature).contains(id)) {
            return unknownArea(source, feature);
        }
        // Only the block id arrives here, because the caller keeps just the registry key of the
        // parsed state: "oak_stairs[facing=north]" is stored as "minecraft:oak_stairs". Adding
        // skips duplicates and removing an absent id does nothing, yet save() runs in both cases
        // and the rule is redisplayed.
        ModConfig.BreakRule rule = ModConfig.breakRule(feature, id);
        if (add) {
            if (!rule.blocks.contains(blockId)) {
                rule.blocks.add(blockId);
            }
        } else {
            rule.blocks.remove(blockId);
        }
        ModConfig.save();
        return showBreakRule(source, feature, id);
    }

    private static int resetBreakRule(CommandSourceStack source, boolean feature, String id) {
        if (!areaIds(source, feature).contains(id)) {
            return unknownArea(source, feature);
        }
        // What reset leaves behind is up to ModConfig.resetBreakRule. This handler only validates,
        // saves and redisplays, so the view afterwards shows the rule's state after reset.
        ModConfig.resetBreakRule(feature, id);
        ModConfig.save();
        return showBreakRule(source, feature, id);
    }

    /**
     * Returns 0 so callers can return its value directly as the command result. The message names
     * a feature or a structure depending on the flag.
     */
    private static int unknownArea(CommandSourceStack source, boolean feature) {
        boolean de = Lang.isDE(source.getPlayer());
        source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? feature ? "§cFeature nicht gefunden." : "§cStruktur nicht gefunden."
                      : feature ? "§cFeature not found." : "§cStructure not found.")));
        return 0;
    }

    /**
     * Structure ids are copied from the STRUCTURE_SETTINGS keys and sorted case-insensitively, so
     * suggestions appear in a stable order. Feature ids come straight from the configured-feature
     * registry and are not sorted. A new list is built on every call.
     */
    private static List<String> areaIds(CommandSourceStack source, boolean feature) {
        if (feature) {
            return configuredFeatureIds(source);
        }
        List<String> ids = new ArrayList<>(ModConfig.STRUCTURE_SETTINGS.keySet());
        ids.sort(String.CASE_INSENSITIVE_ORDER);
        return ids;
    }

    /**
     * Mounted under admin as feature. The bare node and list both open page 1. protect and
     * unprotect suggest raw registry ids, but the handler also accepts a humanized name through
     * resolveStructureId.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> featureSubtree(CommandBuildContext registryAccess) {
        return literal("feature")
                .executes(ctx -> showFeatureList(ctx.getSource(), 1))
                .then(breakRulesSubtree(true, registryAccess))
                .then(literal("list")
                        .executes(ctx -> showFeatureList(ctx.getSource(), 1))
                        .then(argument("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> showFeatureList(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))))
                .then(literal("protect")
                        .then(argument("target", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(configuredFeatureIds(c.getSource()), b))
                                .executes(ctx -> setFeatureProtection(ctx.getSource(), StringArgumentType.getString(ctx, "target"), true))))
                .then(literal("unprotect")
                        .then(argument("target", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(configuredFeatureIds(c.getSource()), b))
                                .executes(ctx -> setFeatureProtection(ctx.getSource(), StringArgumentType.getString(ctx, "target"), false))))
                .then(featureBoundsSubtree())
                .then(literal("rescan")
                        .executes(ctx -> {
                            // rescanCurrentChunk needs the player's level and block position, so a
                            // source without a player cannot supply a location and is refused.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) {
                                ctx.getSource().sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §fFeature rescans require a player position."));
                                return 0;
                            }
                            // The returned count is echoed as the number of new monster-room
                            // regions. A count of 0 is still reported as a finished scan and
                            // returns 1.
                            int added = FeatureRegionManager.rescanCurrentChunk(player.level(), player.blockPosition());
                            boolean de = Lang.isDE(player);
                            ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f" + (de
                                    ? "§aChunk-Scan abgeschlossen: §e" + added + " §aneue Monster-Room-Region(en)."
                                    : "§aChunk scan complete: §e" + added + " §anew monster-room region(s).")), false);
                            return 1;
                        }));
    }

    /**
     * Brigadier enforces the argument bounds: radii 0..128 and Y offsets -256..256. All four
     * numbers are required, there is no partial form, and the order of the Y offsets is checked
     * later in setFeatureBounds.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> featureBoundsSubtree() {
        return literal("bounds")
                .then(argument("id", IdentifierArgument.id())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                configuredFeatureIds(c.getSource()), b))
                        .then(argument("radius_x", IntegerArgumentType.integer(0, 128))
                                .then(argument("radius_z", IntegerArgumentType.integer(0, 128))
                                        .then(argument("min_y_offset", IntegerArgumentType.integer(-256, 256))
                                                .then(argument("max_y_offset", IntegerArgumentType.integer(-256, 256))
                                                        .executes(ctx -> setFeatureBounds(ctx.getSource(),
                                                                IdentifierArgument.getId(ctx, "id").toString(),
                                                                IntegerArgumentType.getInteger(ctx, "radius_x"),
                                                                IntegerArgumentType.getInteger(ctx, "radius_z"),
                                                                IntegerArgumentType.getInteger(ctx, "min_y_offset"),
                                                                IntegerArgumentType.getInteger(ctx, "max_y_offset"))))))));
    }

    private static int setFeatureBounds(
            CommandSourceStack source, String input, int radiusX, int radiusZ, int minYOffset, int maxYOffset) {
        boolean de = Lang.isDE(source.getPlayer());
        // The id argument is already a valid identifier, but it is still resolved against the
        // registry list, so an id with correct syntax that is not a configured feature is rejected
        // before anything is written.
        String id = resolveStructureId(input, configuredFeatureIds(source));
        if (id == null) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "§cKonfiguriertes Feature nicht gefunden." : "§cConfigured feature not found.")));
            return 0;
        }
        // Equal offsets are allowed and give a range one layer deep; only a maximum below the
        // minimum is refused, for example min 2 with max -1.
        if (maxYOffset < minYOffset) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "§cDer maximale Y-Offset muss mindestens dem minimalen entsprechen."
                          : "§cThe maximum Y offset must be at least the minimum.")));
            return 0;
        }
        // The current enabled flag is written back unchanged before featureSettings(id) is
        // fetched, so editing bounds never switches protection on or off. The returned settings
        // object is then changed field by field and saved once.
        ModConfig.setFeatureEnabled(id, ModConfig.isFeatureEnabled(id));
        ModConfig.FeatureSettings settings = ModConfig.featureSettings(id);
        settings.radiusX = radiusX;
        settings.radiusZ = radiusZ;
        settings.minYOffset = minYOffset;
        settings.maxYOffset = maxYOffset;
        ModConfig.save();
        // Broadcast with true, so other operators see bound changes. The reply shows the resolved
        // registry id, not the humanized name, together with the stored values.
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§aFeature-Grenzen gespeichert: §e" : "§aFeature bounds saved: §e")
                + id + " §7(X=" + radiusX + ", Z=" + radiusZ
                + ", Y=" + minYOffset + ".." + maxYOffset + ")"), true);
        return 1;
    }

    private static int setFeatureProtection(CommandSourceStack source, String input, boolean enabled) {
        // Resolution happens before any write, so an unknown name changes nothing and returns 0.
        // Unlike structure protect, a miss here counts as a real failure.
        String id = resolveStructureId(input, configuredFeatureIds(source));
        boolean de = Lang.isDE(source.getPlayer());
        if (id == null) {
            source.sendFailure(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "§cKonfiguriertes Feature nicht gefunden." : "§cConfigured feature not found.")));
            return 0;
        }
        // setFeatureEnabled is the only write; the boolean comes from whichever literal was used,
        // protect or unprotect.
        ModConfig.setFeatureEnabled(id, enabled);
        ModConfig.save();
        String name = humanizeStructureIdPlain(id);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§e" + name + (enabled
                ? de ? " §7ist nun §aGESCHÜTZT" : " §7is now §aPROTECTED"
                : de ? " §7ist nun §cUNGESCHÜTZT" : " §7is now §cUNPROTECTED")), true);
        return 1;
    }

    private static int showFeatureList(CommandSourceStack source, int requestedPage) {
        boolean de = Lang.isDE(source.getPlayer());
        List<String> ids = configuredFeatureIds(source);
        // Enabled features sort before disabled ones, then by humanized name ignoring case.
        // Sorting in place works because configuredFeatureIds returns a fresh ArrayList.
        ids.sort((left, right) -> {
            boolean leftEnabled = ModConfig.isFeatureEnabled(left);
            boolean rightEnabled = ModConfig.isFeatureEnabled(right);
            if (leftEnabled != rightEnabled) return leftEnabled ? -1 : 1;
            return humanizeStructureIdPlain(left).compareToIgnoreCase(humanizeStructureIdPlain(right));
        });
        int pageSize = 10;
        // The page count is a ceiling division with a floor of 1: 23 ids give (23 + 9) / 10 = 3
        // pages, and 0 ids still give 1. The requested page is clamped into 1..pages, so a request
        // for page 5 of 3 shows page 3.
        int pages = Math.max(1, (ids.size() + pageSize - 1) / pageSize);
        int page = Math.max(1, Math.min(requestedPage, pages));
        source.sendSuccess(() -> Component.literal("\n§6--- Structural Safety "
                + (de ? "Features (Seite " : "Features (Page ") + page + "/" + pages + ") ---"), false);
        // For page 3 of 23 ids, start is 20 and end is min(23, 30) = 23, so the last page shows
        // three rows. An empty list makes start equal end, and no rows are printed.
        int start = (page - 1) * pageSize;
        int end = Math.min(ids.size(), start + pageSize);
        for (int index = start; index < end; index++) {
            String id = ids.get(index);
            boolean enabled = ModConfig.isFeatureEnabled(id);
            // Each badge runs the opposite action with the raw id: clicking [ACTIVE] unprotects
            // and clicking [INACTIVE] protects. The raw id resolves directly in
            // setFeatureProtection.
            String command = "/structuralsafety admin feature " + (enabled ? "unprotect " : "protect ") + id;
            MutableComponent status = Component.literal(enabled
                    ? de ? " §a[AKTIV]" : " §a[ACTIVE]"
                    : de ? " §c[INAKTIV]" : " §c[INACTIVE]");
            status.withStyle(style -> style
                    .withClickEvent(new ClickEvent.RunCommand(command))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal("§7" + id))));
            source.sendSuccess(() -> Component.literal("§7" + humanizeStructureIdPlain(id)).append(status), false);
        }
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                + (de ? "Bestehende Vanilla Monster Rooms: §e/structuralsafety admin feature rescan"
                      : "Existing vanilla monster rooms: §e/structuralsafety admin feature rescan")), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                + (de ? "Größe: §e/structuralsafety admin feature bounds <id> <radiusX> <radiusZ> <minY> <maxY>"
                      : "Size: §e/structuralsafety admin feature bounds <id> <radiusX> <radiusZ> <minY> <maxY>")), false);
        // This condition holds exactly when there is more than one page, so the page hint appears
        // on every page of a multi-page list and never on a single page.
        if (page > 1 || page < pages) {
            source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                    + (de ? "Weitere Seite: §e/structuralsafety admin feature list <Seite>"
                          : "Another page: §e/structuralsafety admin feature list <page>")), false);
        }
        return 1;
    }

    /**
     * Reads the live server registry on every call, so the list follows whatever configured
     * features the loaded data defines; lookupOrThrow throws if that registry is absent. The
     * result is collected into a mutable ArrayList so callers may sort it.
     */
    private static List<String> configuredFeatureIds(CommandSourceStack source) {
        Registry<ConfiguredFeature<?, ?>> registry = source.getServer().registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE);
        return registry.keySet().stream()
                .map(Identifier::toString)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    // =========================================================================
    // CLICKABLE ADMIN LISTS: Name plus [ENTFERNEN]/[REMOVE] button with hover.
    // =========================================================================

    private static int showSprawlingList(ServerPlayer player, boolean de) {
        // A null player yields 0 without a message. The ids are copied before sorting, so the
        // configured collection keeps its own order, and the sort uses the plain name so the order
        // matches what is displayed.
        if (player == null) return 0;
        List<String> keys = new ArrayList<>(ModConfig.SPRAWLING_STRUCTURES);
        keys.sort((a, b) -> humanizeStructureIdPlain(a).compareToIgnoreCase(humanizeStructureIdPlain(b)));
        player.sendSystemMessage(Component.literal("\n§6--- Structural Safety "
                + (de ? "Sprawling-Strukturen" : "Sprawling Structures") + " ---"));
        if (keys.isEmpty()) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "§7(leer)" : "§7(empty)")));
        } else {
            for (String id : keys) {
                // The display uses the color-coded name, while the hover and the remove command
                // use the raw id, which the remove handler matches exactly.
                MutableComponent nameComponent = Component.literal("§f" + humanizeStructureId(id));
                nameComponent.withStyle(style -> style.withHoverEvent(
                        new HoverEvent.ShowText(Component.literal("§7" + id))));
                MutableComponent line = Component.literal("§7- ").append(nameComponent).append(Component.literal(" "));
                MutableComponent removeBtn = Component.literal(de ? "§c[ENTFERNEN]" : "§c[REMOVE]");
                // The click runs the remove command with the raw id. The removed row disappears
                // only when the list is opened again, because this view does not redraw itself.
                removeBtn.withStyle(style -> style
                        .withClickEvent(new ClickEvent.RunCommand("/structuralsafety admin structure sprawling remove " + id))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                (de ? "§eKlicken zum Entfernen\n§7" : "§eClick to remove\n§7") + id))));
                player.sendSystemMessage(line.append(removeBtn));
            }
        }
        return 1;
    }

    private static int showDeepList(ServerPlayer player, boolean de) {
        if (player == null) return 0;
        List<String> keys = new ArrayList<>(ModConfig.DEEP_STRUCTURES.keySet());
        keys.sort((a, b) -> humanizeStructureIdPlain(a).compareToIgnoreCase(humanizeStructureIdPlain(b)));
        player.sendSystemMessage(Component.literal("\n§6--- Structural Safety "
                + (de ? "Tiefen-Strukturen (Gruben)" : "Deep Structures (pits)") + " ---"));
        if (keys.isEmpty()) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "§7(leer)" : "§7(empty)")));
        } else {
            for (String id : keys) {
                // The depth is unboxed from the map. The keys were copied from the same map just
                // above, so each lookup finds its entry.
                int depth = ModConfig.DEEP_STRUCTURES.get(id);
                MutableComponent nameComponent = Component.literal("§f" + humanizeStructureId(id));
                nameComponent.withStyle(style -> style.withHoverEvent(
                        new HoverEvent.ShowText(Component.literal("§7" + id))));
                // The depth is printed inline, so entries added with deep add show 15, and any
                // other value stored in the config appears as it is.
                MutableComponent line = Component.literal("§7- ").append(nameComponent)
                        .append(Component.literal(" §8(" + (de ? "Tiefe " : "depth ") + "§e" + depth + "§8) "));
                MutableComponent removeBtn = Component.literal(de ? "§c[ENTFERNEN]" : "§c[REMOVE]");
                removeBtn.withStyle(style -> style
                        .withClickEvent(new ClickEvent.RunCommand("/structuralsafety admin structure deep remove " + id))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                (de ? "§eKlicken zum Entfernen\n§7" : "§eClick to remove\n§7") + id))));
                player.sendSystemMessage(line.append(removeBtn));
            }
        }
        return 1;
    }

    /**
     * Suggestions are humanized names that resolveStructureId maps back to ids. When two ids
     * humanize to the same name, both copies are suggested and typing that name resolves to the
     * first match in iteration order; the raw id always resolves exactly.
     */
    private static List<String> structureNameSuggestions(Collection<String> ids) {
        List<String> out = new ArrayList<>(ids.size());
        for (String id : ids) {
            out.add(humanizeStructureIdPlain(id));
        }
        Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    // =========================================================================
    // MASTER SWITCH TOGGLES (admin protection)
    // =========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> protectionToggle(
            String literal, BooleanSupplier getter, Consumer<Boolean> setter) {
        return literal(literal)
                .executes(ctx -> {
                    // The bare literal flips the current value through the getter, so repeating it
                    // toggles back and forth. The panel links pass an explicit boolean instead, so
                    // repeated clicks give the same result.
                    setter.accept(!getter.getAsBoolean());
                    ModConfig.save();
                    return sendProtectionPanel(ctx.getSource());
                })
                .then(argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Explicit form: the parsed boolean is stored as given, then saved,
                            // and the panel is redrawn so every click target matches the new
                            // state.
                            setter.accept(BoolArgumentType.getBool(ctx, "enabled"));
                            ModConfig.save();
                            return sendProtectionPanel(ctx.getSource());
                        }));
    }

    private static int sendProtectionPanel(CommandSourceStack source) {
        boolean de = Lang.isDE(source.getPlayer());
        source.sendSuccess(() -> Component.literal("\n§6--- Structural Safety "
                + (de ? "Umgebungs-Schutz" : "Environment Protection") + " ---"), false);
        // Each row is built inside a supplier, so the ModConfig values are read when the message
        // is produced. The key strings "explosions", "fire", "lava" and "traps" must match the
        // protectionToggle literals for the click commands to resolve.
        source.sendSuccess(() -> protectionLine(de, de ? "Explosionen" : "Explosions", "explosions", ModConfig.protectExplosions,
                de ? "Schützt Strukturblöcke vor Explosionen (TNT, Creeper, …)" : "Protects structure blocks from explosions (TNT, creepers, …)"), false);
        source.sendSuccess(() -> protectionLine(de, de ? "Feuer" : "Fire", "fire", ModConfig.protectFire,
                de ? "Verhindert Feuer/Abbrennen in Strukturen (auch durch Lava entzündet)" : "Prevents fire/burning in structures (incl. lava-lit fire)"), false);
        source.sendSuccess(() -> protectionLine(de, "Lava", "lava", ModConfig.protectLava,
                de ? "Hält fließende Lava aus geschützten Strukturen heraus" : "Keeps flowing lava out of protected structures"), false);
        source.sendSuccess(() -> protectionLine(de, de ? "Fallen" : "Traps", "traps", ModConfig.trapsActive,
                de ? "Vanilla-TNT-Fallen (z.B. Wüstentempel) dürfen trotz Schutz zünden & zerstören" : "Vanilla TNT traps (e.g. desert temple) may detonate & destroy despite protection"), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                + (de ? "Status anklicken zum Umschalten." : "Click a status to toggle.")), false);
        return 1;
    }

    private static MutableComponent protectionLine(boolean de, String label, String key, boolean on, String desc) {
        // The label is right-padded with spaces to 11 characters: "Explosions" (10) gets one space
        // and "Lava" gets seven. Labels of 11 or more characters are left as they are.
        StringBuilder padded = new StringBuilder(label);
        while (padded.length() < 11) padded.append(' ');
        MutableComponent line = Component.literal("§8[§6Structural Safety§8] §7» §f§f" + padded + " §8» ");
        MutableComponent status = Component.literal(on
                ? de ? "§a[ AN ]" : "§a[ ON ]"
                : de ? "§c[ AUS ]" : "§c[ OFF ]");
        // The click sets the opposite value explicitly instead of toggling, so clicking an
        // outdated panel twice sets the same value twice rather than flipping it back.
        String cmd = "/structuralsafety admin protection " + key + " " + (on ? "false" : "true");
        String hover = (on
                ? de ? "§eKlicken zum §cDeaktivieren" : "§eClick to §cdisable"
                : de ? "§eKlicken zum §aAktivieren" : "§eClick to §aenable")
                + "\n§7" + desc;
        status.withStyle(s -> s
                .withClickEvent(new ClickEvent.RunCommand(cmd))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
        return line.append(status);
    }

    // =========================================================================
    // MENUS (all entries clickable and hoverable)
    // =========================================================================

    /** Main menu at "/structuralsafety". */
    private static int sendMainMenu(CommandSourceStack source) {
        boolean de = Lang.isDE(source.getPlayer());
        // canManage only decides whether the admin block is listed, and inspect, preview and
        // diagnostics have their own checks. These conditions only hide links; the requires()
        // gates on the nodes still decide access.
        boolean admin = Perms.canManage(source);
        source.sendSuccess(() -> Component.literal("\n§6=== Structural Safety ==="), false);
        // The graphical menu can only be opened by a player.
        if (source.getPlayer() != null) {
            source.sendSuccess(() -> menuLine(de, "menu", "Öffnet das grafische Menü", "Opens the graphical menu", "/structuralsafety menu", false), false);
        }
        source.sendSuccess(() -> menuLine(de, "info", "Zeigt aktuelle Einstellungen", "Shows current settings", "/structuralsafety info", false), false);
        // The escape link is listed for every source, while the escape node itself is gated by
        // canEscape, so a source without that permission cannot run the linked command.
        source.sendSuccess(() -> menuLine(de, "escape", "Bringt dich in Sicherheit", "Teleports you to safety", "/structuralsafety escape", false), false);
        if (Perms.canInspect(source)) {
            source.sendSuccess(() -> menuLine(de, "inspect", "Erklärt den angesehenen Schutzbereich", "Explains the targeted protected area", "/structuralsafety inspect", false), false);
            source.sendSuccess(() -> menuLine(de, "preview", "Zeigt Schutzgrenzen mit Partikeln", "Shows protection bounds with particles", "/structuralsafety preview", false), false);
        }
        if (Perms.canAudit(source)) {
            source.sendSuccess(() -> menuLine(de, "diagnostics", "Laufzeit-, Daten- und Config-Status", "Runtime, data and config status", "/structuralsafety diagnostics", false), false);
        }
        if (admin) {
            source.sendSuccess(() -> Component.literal("§8─── §7Admin §8───"), false);
            source.sendSuccess(() -> menuLine(de, "protection", "Schutz vor Explosion/Feuer/Lava", "Explosion/fire/lava protection", "/structuralsafety admin protection", false), false);
            source.sendSuccess(() -> menuLine(de, "structure", "Strukturen, Sprawling & Tiefen-Gruben", "Structures, sprawling & deep pits", "/structuralsafety admin structure", false), false);
            source.sendSuccess(() -> menuLine(de, "feature", "Features wie Monster Rooms", "Features such as monster rooms", "/structuralsafety admin feature", false), false);
            source.sendSuccess(() -> menuLine(de, "allow", "Erlaubte Blöcke/Items für Spieler", "Blocks/items players may use", "/structuralsafety admin allow", false), false);
            source.sendSuccess(() -> menuLine(de, "time", "Escape-/Temp-Zeiten", "Escape/temp timers", "/structuralsafety admin time", false), false);
            source.sendSuccess(() -> menuLine(de, "opbypass", "Ops umgehen den Gebietsschutz", "Ops bypass area protection", "/structuralsafety admin opbypass", false), false);
            source.sendSuccess(() -> menuLine(de, "test", "Technischer Selbsttest und Testbereiche", "Technical self-test and test areas", "/structuralsafety admin test", false), false);
            source.sendSuccess(() -> menuLine(de, "tools", "Reload, Presets, Rechte, Scans und Feedback", "Reload, presets, permissions, scans and feedback", "/structuralsafety admin tools", false), false);
        }
        return 1;
    }

    /** Admin menu at "/structuralsafety admin". */
    private static int sendAdminMenu(CommandSourceStack source) {
        // Repeats the admin block of the main menu entry for entry. Neither menu reads from the
        // other, so a new admin subcommand must be added to both.
        boolean de = Lang.isDE(source.getPlayer());
        source.sendSuccess(() -> Component.literal("\n§6=== Structural Safety §8» §6Admin ==="), false);
        source.sendSuccess(() -> menuLine(de, "protection", "Schutz vor Explosion/Feuer/Lava", "Explosion/fire/lava protection", "/structuralsafety admin protection", false), false);
        source.sendSuccess(() -> menuLine(de, "structure", "Strukturen, Sprawling & Tiefen-Gruben", "Structures, sprawling & deep pits", "/structuralsafety admin structure", false), false);
        source.sendSuccess(() -> menuLine(de, "feature", "Features wie Monster Rooms", "Features such as monster rooms", "/structuralsafety admin feature", false), false);
        source.sendSuccess(() -> menuLine(de, "allow", "Erlaubte Blöcke/Items für Spieler", "Blocks/items players may use", "/structuralsafety admin allow", false), false);
        source.sendSuccess(() -> menuLine(de, "time", "Escape-/Temp-Zeiten", "Escape/temp timers", "/structuralsafety admin time", false), false);
        source.sendSuccess(() -> menuLine(de, "opbypass", "Ops umgehen den Gebietsschutz", "Ops bypass area protection", "/structuralsafety admin opbypass", false), false);
        source.sendSuccess(() -> menuLine(de, "test", "Technischer Selbsttest und Testbereiche", "Technical self-test and test areas", "/structuralsafety admin test", false), false);
        source.sendSuccess(() -> menuLine(de, "tools", "Reload, Presets, Rechte, Scans und Feedback", "Reload, presets, permissions, scans and feedback", "/structuralsafety admin tools", false), false);
        return 1;
    }

    private static int sendAllowMenu(CommandSourceStack source) {
        boolean de = Lang.isDE(source.getPlayer());
        source.sendSuccess(() -> Component.literal("\n§6--- Structural Safety " + (de ? "Erlaubt für Spieler" : "Allowed for Players") + " ---"), false);
        // Each entry runs the list subcommand directly, so one click lands on page 1 of that list,
        // whose rows carry the remove buttons.
        source.sendSuccess(() -> menuLine(de, "break", "Blöcke, die Spieler abbauen dürfen", "Blocks players may break", "/structuralsafety admin allow break list", false), false);
        source.sendSuccess(() -> menuLine(de, "interact", "Blöcke, mit denen interagiert werden darf", "Blocks players may interact with", "/structuralsafety admin allow interact list", false), false);
        source.sendSuccess(() -> menuLine(de, "place temp", "Temporär platzierbare Items", "Items placeable temporarily", "/structuralsafety admin allow place temp list", false), false);
        source.sendSuccess(() -> menuLine(de, "place perm", "Permanent platzierbare Items", "Items placeable permanently", "/structuralsafety admin allow place perm list", false), false);
        source.sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f§7"
                + (de ? "In der jeweiligen Liste mit add/remove ändern." : "Use add/remove inside each list to edit.")), false);
        return 1;
    }

    private static int sendTimeMenu(CommandSourceStack source) {
        boolean de = Lang.isDE(source.getPlayer());
        source.sendSuccess(() -> Component.literal("\n§6--- Structural Safety " + (de ? "Zeiten" : "Timers") + " ---"), false);
        // Both entries use suggest mode and end the command with a space, so a click leaves
        // "/structuralsafety admin time escape " in the chat box for the admin to add the minutes.
        // The current values are shown in parentheses.
        source.sendSuccess(() -> menuLine(de, "escape §8(§e" + ModConfig.cooldownMinutes + "§8)", "Cooldown für /escape in Minuten", "/escape cooldown in minutes", "/structuralsafety admin time escape ", true), false);
        source.sendSuccess(() -> menuLine(de, "temp §8(§e" + ModConfig.tempMinutes + "§8)", "Lebensdauer temporärer Blöcke in Minuten", "Temp block lifetime in minutes", "/structuralsafety admin time temp ", true), false);
        return 1;
    }

    /**
     * A clickable menu entry: gold arrow, yellow label, gray description.
     * Click behavior depends on the action:
     * - suggest=false: command is run immediately.
     * - suggest=true : command is prefilled in the chat box so it can be
     *                  reviewed/edited before it is sent.
     */
    private static MutableComponent menuLine(boolean de, String label, String descDE, String descEN,
                                             String command, boolean suggest) {
        // The click event is chosen once from the suggest flag, and the hover repeats the full
        // command, so the player sees exactly what will run or be prefilled.
        MutableComponent t = Component.literal("§8[§6Structural Safety§8] §7» §f§6» §e" + label
                + " §8– §7" + (de ? descDE : descEN));
        ClickEvent click = suggest
                ? new ClickEvent.SuggestCommand(command)
                : new ClickEvent.RunCommand(command);
        String hover = (suggest
                ? de ? "§eKlicken zum Vorausfüllen:\n§7" : "§eClick to prefill:\n§7"
                : de ? "§eKlicken zum Ausführen:\n§7" : "§eClick to run:\n§7") + command;
        t.withStyle(s -> s
                .withClickEvent(click)
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
        return t;
    }

    // =========================================================================
    // LIST SUBTREES (admin <list> list/add/remove)
    // =========================================================================

    /**
     * Block lists (break/interact). Additions only work through the vanilla
     * block argument, which checks the registry - and suggests all
     * registered blocks as you type, so additions don't need to be typed from
     * memory.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> blockListSubtree(String literal,
                                                                   final List<String> backing, boolean isBlock,
                                                                   String titleDE, String titleEN,
                                                                   String addedDE, String addedEN,
                                                                   CommandBuildContext registryAccess) {
        // cmdType must equal the path under admin, "allow break" or "allow interact", because
        // showList builds its remove and pager commands from it. backing is the ModConfig list
        // itself, captured by the lambdas and changed in place, so every edit changes the same
        // list that save() writes.
        String cmdType = "allow " + literal;
        return literal(literal)
                // list [page]
                .then(literal("list")
                        .executes(ctx -> showList(ctx.getSource().getPlayer(), 1, Lang.isDE(ctx.getSource().getPlayer()), backing, isBlock, titleDE, titleEN, cmdType))
                        .then(argument("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> showList(ctx.getSource().getPlayer(), IntegerArgumentType.getInteger(ctx, "page"), Lang.isDE(ctx.getSource().getPlayer()), backing, isBlock, titleDE, titleEN, cmdType))))
                // add <block>
                .then(literal("add")
                        .then(argument("block", BlockStateArgument.block(registryAccess))
                                .executes(ctx -> {
                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                    // Only the block's registry key is stored, and properties from
                                    // the block-state syntax are discarded. A duplicate only gets
                                    // a warning, and nothing is saved.
                                    String id = BuiltInRegistries.BLOCK.getKey(BlockStateArgument.getBlock(ctx, "block").getState().getBlock()).toString();
                                    if (!backing.contains(id)) {
                                        backing.add(id);
                                        ModConfig.save();
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§a" + addedDE + " hinzugefügt: " : "§a" + addedEN + " added: ") + id), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§e⚠ Block bereits in der Liste." : "§e⚠ Block already in list.")), true);
                                    }
                                    return 1;
                                })))
                // remove <block>
                .then(literal("remove")
                        .then(argument("block", BlockStateArgument.block(registryAccess))
                                .executes(ctx -> {
                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                    String id = BuiltInRegistries.BLOCK.getKey(BlockStateArgument.getBlock(ctx, "block").getState().getBlock()).toString();
                                    // remove() reports whether the id was present, so save() and
                                    // the success line run only after an actual removal; a miss
                                    // only warns.
                                    if (backing.remove(id)) {
                                        ModConfig.save();
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§cBlock entfernt: " : "§cBlock removed: ") + id), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§e⚠ Block nicht in der Liste." : "§e⚠ Block not in list.")), true);
                                    }
                                    return 1;
                                })));
    }

    // Item lists (place temp/perm): list [page], add <item>, remove <item>.
    private static LiteralArgumentBuilder<CommandSourceStack> itemListSubtree(String literal,
                                                                   final List<String> backing,
                                                                   String titleDE, String titleEN,
                                                                   String addedDE, String addedEN,
                                                                   String cmdType,
                                                                   CommandBuildContext registryAccess) {
        // Same shape as blockListSubtree but with ItemArgument. cmdType is passed in because these
        // paths contain the extra place level, "allow place temp" or "allow place perm".
        return literal(literal)
                .then(literal("list")
                        .executes(ctx -> showList(ctx.getSource().getPlayer(), 1, Lang.isDE(ctx.getSource().getPlayer()), backing, false, titleDE, titleEN, cmdType))
                        .then(argument("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> showList(ctx.getSource().getPlayer(), IntegerArgumentType.getInteger(ctx, "page"), Lang.isDE(ctx.getSource().getPlayer()), backing, false, titleDE, titleEN, cmdType))))
                .then(literal("add")
                        .then(argument("item", ItemArgument.item(registryAccess))
                                .executes(ctx -> {
                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                    // The parsed item holder is unwrapped to its Item and turned
                                    // back into a registry key, so any components typed with the
                                    // item are ignored and only the id is kept.
                                    String id = BuiltInRegistries.ITEM.getKey(ItemArgument.getItem(ctx, "item").item().value()).toString();
                                    if (!backing.contains(id)) {
                                        backing.add(id);
                                        ModConfig.save();
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§a" + addedDE + " hinzugefügt: " : "§a" + addedEN + " added: ") + id), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§e⚠ Item bereits in der Liste." : "§e⚠ Item already in list.")), true);
                                    }
                                    return 1;
                                })))
                .then(literal("remove")
                        .then(argument("item", ItemArgument.item(registryAccess))
                                .executes(ctx -> {
                                    boolean de = Lang.isDE(ctx.getSource().getPlayer());
                                    String id = BuiltInRegistries.ITEM.getKey(ItemArgument.getItem(ctx, "item").item().value()).toString();
                                    // A miss only warns and returns 1, and the config file is left
                                    // untouched because save() runs only after a successful
                                    // removal.
                                    if (backing.remove(id)) {
                                        ModConfig.save();
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§cItem entfernt: " : "§cItem removed: ") + id), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8[§6Structural Safety§8] §7» §f"
                                                + (de ? "§e⚠ Item nicht in der Liste." : "§e⚠ Item not in list.")), true);
                                    }
                                    return 1;
                                })));
    }

    // =========================================================================
    // PAGINATION AND TOGGLE VIEWS (shared by lists and structure)
    // =========================================================================

    /**
     * Pager for the break/interact/place lists, 10 entries per page.
     * Each entry shows the translatable name with the raw ID on hover and a
     * [REMOVE]/[ENTFERNEN] button that runs "admin <cmdType> remove <id>".
     */
    private static int showList(ServerPlayer player, int requestedPage, boolean de, final List<String> targetList,
                         boolean isBlock, String titleDE, String titleEN, String cmdType) {
        if (player == null) return 0;
        int itemsPerPage = 10;

        // The copy is sorted by raw id in natural string order, so entries group by namespace
        // first; the backing list itself is never reordered.
        List<String> keys = new ArrayList<>(targetList);
        Collections.sort(keys);

        int totalItems = keys.size();
        // Ceiling division: 25 entries give 3 pages, and 0 entries are forced to 1 page so the
        // header never reads "1/0". The request is then clamped into range, so a request for page
        // 9 of 3 shows page 3.
        int totalPages = (int) Math.ceil((double) totalItems / itemsPerPage);
        if (totalPages == 0) totalPages = 1;
        if (requestedPage > totalPages) requestedPage = totalPages;
        if (requestedPage < 1) requestedPage = 1;
        final int currentPage = requestedPage;

        player.sendSystemMessage(Component.literal("\n§6--- Structural Safety "
                + (de ? titleDE + " (Seite " : titleEN + " (Page ") + currentPage + "/" + totalPages + ") ---"));

        int start = (currentPage - 1) * itemsPerPage;
        int end = Math.min(start + itemsPerPage, totalItems);

        for (int i = start; i < end; i++) {
            String id = keys.get(i);

            // Translatable name, rendered by the client in its own language;
            // hover shows the raw ID.
            MutableComponent nameComponent = translatableName(id, isBlock).withStyle(ChatFormatting.WHITE);
            nameComponent.withStyle(style -> style.withHoverEvent(
                    new HoverEvent.ShowText(Component.literal("§7" + id))));

            MutableComponent line = Component.literal("§7- ")
                    .append(nameComponent)
                    .append(Component.literal(" "));

            MutableComponent removeBtn = Component.literal(de ? "§c[ENTFERNEN]" : "§c[REMOVE]");
            // The remove command joins cmdType and the raw id: cmdType "allow place temp" with id
            // "minecraft:torch" gives "/structuralsafety admin allow place temp remove
            // minecraft:torch", which the item argument parses back to the same id.
            removeBtn.withStyle(style -> style
                    .withClickEvent(new ClickEvent.RunCommand("/structuralsafety admin " + cmdType + " remove " + id))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                            (de ? "§eKlicken zum Entfernen\n§7" : "§eClick to remove\n§7") + id))));

            player.sendSystemMessage(line.append(removeBtn));
        }

        // The footer gets the list path without a page number, and sendPagerFooter appends the
        // neighbouring page.
        sendPagerFooter(player, currentPage, totalPages, "/structuralsafety admin " + cmdType + " list", de);
        return 1;
    }

    /**
     * Pager for structures: each entry is a clickable vanilla On/Off button.
     * Click runs the matching "structure protect/unprotect &lt;id&gt;" command,
     * the hover shows the raw ID as tooltip.
     */
    private static int showStructureList(ServerPlayer player, int requestedPage, boolean de) {
        if (player == null) return 0;
        int itemsPerPage = 10;

        List<String> keys = new ArrayList<>(ModConfig.STRUCTURE_SETTINGS.keySet());
        // Active structures sort first, then by raw id in natural order. Both flags are unboxed
        // from STRUCTURE_SETTINGS, which holds every key being sorted because the keys came from
        // it.
        keys.sort((a, b) -> {
            boolean actA = ModConfig.STRUCTURE_SETTINGS.get(a);
            boolean actB = ModConfig.STRUCTURE_SETTINGS.get(b);
            if (actA == actB) return a.compareTo(b);
            return actA ? -1 : 1;
        });

        int totalItems = keys.size();
        int totalPages = (int) Math.ceil((double) totalItems / itemsPerPage);
        if (totalPages == 0) totalPages = 1;
        if (requestedPage > totalPages) requestedPage = totalPages;
        if (requestedPage < 1) requestedPage = 1;
        final int currentPage = requestedPage;

        player.sendSystemMessage(Component.literal("\n§6--- Structural Safety "
                + (de ? "Strukturen (Seite " : "Structures (Page ") + currentPage + "/" + totalPages + ") ---"));

        int start = (currentPage - 1) * itemsPerPage;
        int end = Math.min(start + itemsPerPage, totalItems);

        for (int i = start; i < end; i++) {
            String id = keys.get(i);
            // The state is read once per row and drives the command, the hover and the badge
            // together, so all three describe the same action.
            boolean isActive = ModConfig.STRUCTURE_SETTINGS.get(id);

            MutableComponent nameComponent = Component.literal("§7" + humanizeStructureId(id));
            nameComponent.withStyle(style -> style.withHoverEvent(
                    new HoverEvent.ShowText(Component.literal("§7" + id))));

            // append changes and returns nameComponent itself, so line is that same component.
            // Appended siblings inherit its id hover unless they set their own, as the status
            // badge does.
            MutableComponent line = nameComponent.append(Component.literal(" §8- "));

            // Clicking an active entry unprotects it and clicking an inactive one protects it;
            // both use the raw id, which resolveStructureId matches exactly.
            String cmd = isActive ? "/structuralsafety admin structure unprotect " + id : "/structuralsafety admin structure protect " + id;
            String hover = isActive ? (de ? "§eKlicken zum Deaktivieren" : "§eClick to disable") : (de ? "§eKlicken zum Aktivieren" : "§eClick to enable");

            MutableComponent status = Component.literal(isActive
                    ? (de ? "§a[AKTIV]" : "§a[ACTIVE]")
                    : (de ? "§c[INAKTIV]" : "§c[INACTIVE]"));
            status.withStyle(style -> style
                    .withClickEvent(new ClickEvent.RunCommand(cmd))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));

            player.sendSystemMessage(line.append(status));
        }

        sendPagerFooter(player, currentPage, totalPages, "/structuralsafety admin structure list", de);
        return 1;
    }

    /** Shared pager footer with "<-- Back | Next -->" links. */
    private static void sendPagerFooter(ServerPlayer player, int currentPage, int totalPages, String baseCmd, boolean de) {
        // At the edges the same labels appear in gray without a click event, so the footer keeps
        // the same text on the first and last page; with a single page both links are inactive.
        MutableComponent footer = Component.literal("§8[ ");

        if (currentPage > 1) {
            MutableComponent prev = Component.literal(de ? "§e<-- Zurück" : "§e<-- Back");
            // baseCmd plus a space and the page number gives, for example, "/structuralsafety
            // admin structure list 2", which matches the page argument registered under list.
            prev.withStyle(style -> style
                    .withClickEvent(new ClickEvent.RunCommand(baseCmd + " " + (currentPage - 1)))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(de ? "§7Vorherige Seite aufrufen" : "§7Go to previous page"))));
            footer.append(prev);
        } else {
            footer.append(Component.literal(de ? "§7<-- Zurück" : "§7<-- Back"));
        }

        footer.append(Component.literal(" §8| "));

        if (currentPage < totalPages) {
            MutableComponent next = Component.literal(de ? "§eWeiter -->" : "§eNext -->");
            next.withStyle(style -> style
                    .withClickEvent(new ClickEvent.RunCommand(baseCmd + " " + (currentPage + 1)))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(de ? "§7Nächste Seite aufrufen" : "§7Go to next page"))));
            footer.append(next);
        } else {
            footer.append(Component.literal(de ? "§7Weiter -->" : "§7Next -->"));
        }

        footer.append(Component.literal(" §8]"));
        player.sendSystemMessage(footer);
    }

    /**
     * Shows the exact structure/feature at the player's position and which
     * break rule is effective there.
     */
    private static void sendCurrentAreaInfo(ServerPlayer player, boolean de) {
        // findProtectionAt is queried at the player's block position in the player's level and
        // yields null outside any protected area; only the hit's kind and id are used below.
        StructureProtection.ProtectionHit hit = StructureProtection.findProtectionAt(player.level(), player.blockPosition());
        player.sendSystemMessage(Component.literal("§6--- " + (de
                ? "Regeln im aktuellen Bereich"
                : "Rules in your current area") + " ---"));
        if (hit == null) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de
                    ? "§aDu befindest dich aktuell außerhalb eines geschützten Bereichs."
                    : "§aYou are currently outside a protected area.")));
            return;
        }
        boolean feature = hit.kind() == StructureProtection.Kind.FEATURE;
        ModConfig.BreakRule rule = ModConfig.existingBreakRule(feature, hit.id());
        // A missing rule counts as inherit, as in showBreakRule. The switch expression covers
        // every BreakRuleMode without a default, so adding a mode makes this fail to compile until
        // a label is added.
        ModConfig.BreakRuleMode mode = rule == null ? ModConfig.BreakRuleMode.INHERIT : rule.mode;
        String type = feature ? "Feature" : (de ? "Struktur" : "Structure");
        String modeLabel = switch (mode) {
            case INHERIT -> de ? "gemeinsame Liste" : "shared list";
            case EXTEND -> de ? "gemeinsame + zusätzliche Blöcke" : "shared + additional blocks";
            case REPLACE -> de ? "nur bereichseigene Liste" : "area-specific list only";
            case NONE -> de ? "kein Abbau erlaubt" : "no breaking allowed";
        };
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7" + type + ": §e" + humanizeStructureId(hit.id())));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7ID: §8" + hit.id()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                + (de ? "§7Abbauregel: §e" : "§7Break rule: §e") + modeLabel));
        List<String> effective = ModConfig.effectiveBreakBlocks(feature, hit.id());
        // An empty effective list gets its own message instead of a bare label, and the hint on
        // how to break blocks is printed only when something here is breakable.
        if (effective.isEmpty()) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f"
                    + (de ? "§cHier darf kein Block abgebaut werden." : "§cNo blocks may be broken here.")));
        } else {
            sendInlineList(player, effective, true, de ? "Hier abbaubar: " : "Breakable here: ");
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de
                    ? ModConfig.weakBlocksRequireSneaking ? "§7Abbau: §eSchleichen + normaler Linksklick" : "§7Abbau: §enormaler Vanilla-Linksklick"
                    : ModConfig.weakBlocksRequireSneaking ? "§7Breaking: §eSneak + normal left-click" : "§7Breaking: §enormal Vanilla left-click")));
        }
        // Only breaking has per-area rules here; interaction and placement come from the shared
        // lists that the info command prints next.
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de
                ? "§7Interaktionen und Platzieren verwenden die gemeinsamen Listen unten."
                : "§7Interactions and placement use the shared lists below.")));
    }

    /** Writes the given IDs into one chat line as translatable names. */
    private static void sendInlineList(ServerPlayer player, List<String> ids, boolean isBlock, String label) {
        // A comma goes between entries but not after the last, and an empty list prints only the
        // label. All names go into one chat message, so long lists are not split into pages.
        MutableComponent line = Component.literal("§8[§6Structural Safety§8] §7» §f" + label);
        for (int i = 0; i < ids.size(); i++) {
            line.append(translatableName(ids.get(i), isBlock).withStyle(ChatFormatting.YELLOW));
            if (i < ids.size() - 1) line.append(Component.literal("§e, "));
        }
        player.sendSystemMessage(line);
    }

    /** "minecraft:woodland_mansion" becomes "Woodland Mansion". */
    private static String humanizeStructureId(String id) {
        // Without a colon the whole string is the path and the namespace defaults to minecraft, so
        // "village_plains" and "minecraft:village_plains" display the same.
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        StringBuilder sb = new StringBuilder();
        boolean nextUpper = true;
        // Underscores and slashes become spaces and capitalize the next character, while other
        // characters keep their case: "ruins/big_tower" becomes "Ruins Big Tower".
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '/') {
                sb.append(' ');
                nextUpper = true;
            } else if (nextUpper) {
                sb.append(Character.toUpperCase(c));
                nextUpper = false;
            } else {
                sb.append(c);
            }
        }
        // Non-minecraft namespaces are appended in dark gray after the name, so
        // "examplemod:big_tower" shows as "Big Tower" followed by "(examplemod)".
        if (!"minecraft".equals(namespace)) {
            sb.append(" §8(").append(namespace).append(")");
        }
        return sb.toString();
    }

    /**
     * Plain, human-readable name (without §-codes) for chat messages: "minecraft:woodland_mansion"
     * becomes "Woodland Mansion", anything besides "minecraft" is shown as
     * "Name (namespace)".
     */
    public static String humanizeStructureIdPlain(String id) {
        // Must stay in step with humanizeStructureId apart from the color code, because
        // suggestions, sorting and resolveStructureId all compare against this form; changing it
        // changes which typed names resolve.
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        StringBuilder sb = new StringBuilder();
        boolean nextUpper = true;
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '/') {
                sb.append(' ');
                nextUpper = true;
            } else if (nextUpper) {
                sb.append(Character.toUpperCase(c));
                nextUpper = false;
            } else {
                sb.append(c);
            }
        }
        // The plain suffix keeps modded names apart: "examplemod:big_tower" becomes "Big Tower
        // (examplemod)", and the full string, parentheses included, is what must be typed to match
        // by name.
        if (!"minecraft".equals(namespace)) {
            sb.append(" (").append(namespace).append(")");
        }
        return sb.toString();
    }

    /**
     * Resolves a player-typed structure name back to the stored id: either
     * the raw id ("minecraft:woodland_mansion") or the case-insensitive
     * plain name ("Woodland Mansion"). Returns the matching key from {@code source},
     * or null if nothing fits.
     */
    private static String resolveStructureId(String input, Collection<String> source) {
        // Null input gives null, and surrounding whitespace is trimmed before matching. The exact
        // id is tried first, so a raw id always takes precedence over a name match.
        if (input == null) return null;
        String trimmed = input.trim();
        if (source.contains(trimmed)) return trimmed;
        // The fallback is a linear scan that humanizes each candidate and compares ignoring case,
        // returning the first hit in iteration order: "woodland mansion" finds
        // "minecraft:woodland_mansion".
        for (String id : source) {
            if (humanizeStructureIdPlain(id).equalsIgnoreCase(trimmed)) return id;
        }
        return null;
    }

    /**
     * Name component of a block/item for the admin lists: uses the vanilla
     * translation key, so the client renders the name in its own language.
     */
    private static MutableComponent translatableName(String id, boolean isBlock) {
        // List entries are stored as registry keys, so they are parsed and looked up directly. The
        // component carries only the translation key, which the client resolves in its own
        // language.
        if (isBlock) {
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
            return Component.translatable(block.getDescriptionId());
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        return Component.translatable(item.getDescriptionId());
    }
}
