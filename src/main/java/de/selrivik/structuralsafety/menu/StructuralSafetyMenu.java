/*
 * Runs a server-side 9x6 chest menu that shows configuration and admin tools as named icon items,
 * and treats clicks on its 54 top slots as button presses instead of item movement. Each click
 * goes from clicked to handleTopSlot, which dispatches on the current page to a handler. The
 * handler either changes static ModConfig fields or calls another service. Then render rebuilds
 * every top slot from config state and sends the changes to the viewer. The page, page number,
 * rule selection and the slot-to-id maps are per-viewer state shared by the render and handle
 * methods: render fills the maps and the next click reads them, so render must run after any state
 * change. Viewers who lacked management permission when the menu opened see only an info book and
 * an escape button.
 */
package de.selrivik.structuralsafety.menu;

import de.selrivik.structuralsafety.command.AdminToolsCommand;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionInspector;
import de.selrivik.structuralsafety.feature.FeatureRegionManager;
import de.selrivik.structuralsafety.protection.AdventureModeManager;
import de.selrivik.structuralsafety.protection.EscapeService;
import de.selrivik.structuralsafety.test.TechnicalTestMode;
import de.selrivik.structuralsafety.util.Lang;
import de.selrivik.structuralsafety.util.Perms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class StructuralSafetyMenu extends ChestMenu {
    /**
     * Number of list entries per page: slots 0 through 44 (the first five rows). This leaves the
     * bottom row, slots 45 to 53, for the previous/next arrows, the page label, the scan button
     * and the close/back button.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * RULES is reached only by right-clicking a structure or feature entry, and slot 49 returns
     * from it to the list page it came from.
     */
    private enum Page {MAIN, STRUCTURES, FEATURES, SETTINGS, ALLOWLISTS, RULES, TOOLS}

    private final ServerPlayer serverPlayer;
    private final boolean german;
    /**
     * Captured once when the menu opens. handleTopSlot rechecks admin against current permissions
     * on each click, but german is never refreshed.
     */
    private final boolean admin;
    /**
     * Maps a top slot to the structure or feature id rendered there on the current list page.
     * render clears and refills it, so a click resolves only to an id the viewer can currently
     * see.
     */
    private final Map<Integer, String> visibleIds = new HashMap<>();
    private Page page = Page.MAIN;
    private int pageNumber = 0;
    /**
     * Set by openRules, so that leaving the RULES page lands on the same list and page number the
     * entry was picked from.
     */
    private Page ruleReturnPage = Page.STRUCTURES;
    private int ruleReturnPageNumber = 0;
    /**
     * True when selectedRuleId is a feature id and false when it is a structure id. This decides
     * which config store the RULES page toggles and which break rule it edits.
     */
    private boolean selectedRuleFeature;
    private String selectedRuleId;
    /**
     * Maps slots 36 to 44 on the RULES page to the custom block id shown there, so a click removes
     * exactly that block.
     */
    private final Map<Integer, String> visibleRuleBlocks = new HashMap<>();

    private StructuralSafetyMenu(int containerId, Inventory inventory, ServerPlayer player) {
        // 54 slots = 9 columns x 6 rows. The SimpleContainer belongs to this menu instance only,
        // so its icon stacks exist just for this viewer.
        super(MenuType.GENERIC_9x6, containerId, inventory, new SimpleContainer(54), 6);
        this.serverPlayer = player;
        // Language and permission are captured before the first render, because renderMain and
        // every label depend on them.
        this.german = Lang.isDE(player);
        this.admin = Perms.canManage(player);
        render();
    }

    /**
     * The provider ignores its own player argument and builds the menu for the ServerPlayer
     * captured here.
     */
    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new StructuralSafetyMenu(containerId, inventory, player),
                Component.literal("Structural Safety")));
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Any top-slot index, whatever the click type, is handled as a button and never reaches
        // the superclass, so icons cannot be picked up, swapped or thrown out. Ids outside 0 to
        // 53, such as player-inventory slots or negative ids for clicks outside the window, keep
        // the default handling.
        if (slotId >= 0 && slotId < 54) {
            handleTopSlot(slotId, button);
            return;
        }

        // Player-inventory movement remains allowed; shift-clicking from the top into the top is blocked
        // by quickMoveStack and should never mutate menu-controlled items.
        super.clicked(slotId, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Returning EMPTY tells the shift-click loop that nothing moved, so a shift-click in
        // either direction leaves both inventories unchanged.
        return ItemStack.EMPTY; // fail-closed: no duplication or top/bottom movement paths exist.
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Disables drag-splitting onto every slot of this menu, top and player inventory alike.
        return false;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Excludes every slot from double-click collection, so gathering matching items cannot
        // pull icon stacks out of the top container.
        return false;
    }

    /**
     * Revalidates the viewer's current authority because the menu can remain open after
     * the player's permissions change.
     */
    private void handleTopSlot(int slot, int button) {
        // Only menus opened by an admin are rechecked. A non-admin menu offers only the escape
        // button and is never rechecked.
        if (admin && !Perms.canManage(serverPlayer)) {
            serverPlayer.closeContainer();
            serverPlayer.sendSystemMessage(Component.literal(
                "§8[§6Structural Safety§8] §7» §f" + (german ? "§cDu hast keine Berechtigung mehr für dieses Menü." : "§cYou no longer have permission to use this menu.")));
            return;
        }
        // Slot 49 is the close/back button on every page. It closes the menu on MAIN, returns to
        // the saved list page from RULES, and otherwise goes back to MAIN page 0.
        if (slot == 49) {
            if (page == Page.MAIN) serverPlayer.closeContainer();
            else if (page == Page.RULES) {
                page = ruleReturnPage;
                pageNumber = ruleReturnPageNumber;
                render();
            } else { page = Page.MAIN; pageNumber = 0; render(); }
            clickSound();
            return;
        }

        // Each page handler ignores slots it does not use, and most return before clickSound, so
        // clicks on filler panes make no sound.
        if (page == Page.MAIN) handleMain(slot);
        else if (page == Page.STRUCTURES) handleStructures(slot, button);
        else if (page == Page.FEATURES) handleFeatures(slot, button);
        else if (page == Page.SETTINGS) handleSettings(slot);
        else if (page == Page.ALLOWLISTS) handleAllowLists(slot);
        else if (page == Page.RULES) handleRules(slot);
        else if (page == Page.TOOLS) handleTools(slot);
    }

    private void handleMain(int slot) {
        // A non-admin can use only slot 22, which renderMain shows as the escape button. The menu
        // is closed before escaping.
        if (!admin) {
            if (slot == 22) {
                serverPlayer.closeContainer();
                EscapeService.escape(serverPlayer);
            }
            return;
        }
        switch (slot) {
            case 10 -> openPage(Page.STRUCTURES);
            case 12 -> openPage(Page.FEATURES);
            case 14 -> openPage(Page.SETTINGS);
            case 16 -> openPage(Page.ALLOWLISTS);
            case 22 -> openPage(Page.TOOLS);
            // Each of these cases flips one static flag and then saves, refreshes and re-renders
            // through toggle and saveAndRefresh.
            case 28 -> toggle(() -> ModConfig.protectExplosions = !ModConfig.protectExplosions);
            case 30 -> toggle(() -> ModConfig.protectFire = !ModConfig.protectFire);
            case 32 -> toggle(() -> ModConfig.protectLava = !ModConfig.protectLava);
            case 34 -> toggle(() -> ModConfig.trapsActive = !ModConfig.trapsActive);
            case 38 -> {
                // With technical test mode off, the player gets the disabled notice and the early
                // return skips both render and clickSound.
                if (!ModConfig.technicalTestMode) {
                    TechnicalTestMode.sendDisabled(serverPlayer);
                    return;
                }
                // Passes 8 to toggleFeatureArea. The following render redraws slot 38 from
                // hasArea, so the toggle shows the new state.
                TechnicalTestMode.toggleFeatureArea(serverPlayer, 8);
                render();
            }
            case 40 -> toggle(() -> ModConfig.opBypass = !ModConfig.opBypass);
            case 42 -> {
                if (!ModConfig.technicalTestMode) {
                    TechnicalTestMode.sendDisabled(serverPlayer);
                    return;
                }
                TechnicalTestMode.runSelfTest(serverPlayer.level().getServer(), serverPlayer);
                render();
            }
            case 44 -> {
                serverPlayer.closeContainer();
                EscapeService.escape(serverPlayer);
            }
            // Slots that are not buttons return here, so only real buttons play the click sound.
            default -> { return; }
        }
        clickSound();
    }

    private void handleStructures(int slot, int button) {
        // Previous works only above page 0. Next works only when at least one id lies past the
        // current page. Example: with 100 ids on page 1, (1+1)*45 = 90 < 100, so page 2 exists
        // with ids 90 to 99; on page 2, 135 < 100 fails. The id list is rebuilt on each click, so
        // the bound follows current config.
        if (slot == 45 && pageNumber > 0) { pageNumber--; render(); }
        else if (slot == 53 && (pageNumber + 1) * PAGE_SIZE < structureIds().size()) { pageNumber++; render(); }
        else if (visibleIds.containsKey(slot)) {
            String id = visibleIds.get(slot);
            // Right-click (button 1) opens the rule page for this id instead of toggling it.
            // clickSound is called here because the return skips the shared one.
            if (button == 1) { openRules(false, id); clickSound(); return; }
            // A missing id counts as disabled, so the first click on an id without a stored value
            // stores true.
            ModConfig.STRUCTURE_SETTINGS.put(id, !ModConfig.STRUCTURE_SETTINGS.getOrDefault(id, false));
            saveAndRefresh();
        } else return;
        clickSound();
    }

    private void handleFeatures(int slot, int button) {
        if (slot == 45 && pageNumber > 0) { pageNumber--; render(); }
        else if (slot == 53 && (pageNumber + 1) * PAGE_SIZE < featureIds().size()) { pageNumber++; render(); }
        else if (slot == 48) {
            // Right-click toggles a background scan of radius 8; left-click rescans only the current chunk.
            if (button == 1) {
                // A null scan status is treated as no scan running for this player, so the same
                // button starts a scan or cancels the running one.
                if (FeatureRegionManager.scanStatus(serverPlayer) == null) FeatureRegionManager.startScan(serverPlayer, 8);
                else FeatureRegionManager.cancelScan(serverPlayer);
            } else {
                // Scans the chunk at the player's block position in their current level, and
                // reports the returned count of newly found regions in chat.
                int added = FeatureRegionManager.rescanCurrentChunk(serverPlayer.level(), serverPlayer.blockPosition());
                serverPlayer.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" +
                        (german ? "§aMonster-Room-Scan abgeschlossen: §e" + added + " §aneu erkannt." : "§aMonster-room scan complete: §e" + added + " §anew region(s).")));
            }
            // Re-renders after both branches. This page does not show scan state; the tools page
            // shows it on slot 30.
            render();
        }
        else if (visibleIds.containsKey(slot)) {
            String id = visibleIds.get(slot);
            if (button == 1) { openRules(true, id); clickSound(); return; }
            // Features are read and written through isFeatureEnabled and setFeatureEnabled rather
            // than a map lookup as for structures.
            ModConfig.setFeatureEnabled(id, !ModConfig.isFeatureEnabled(id));
            saveAndRefresh();
        } else return;
        clickSound();
    }

    private void handleSettings(int slot) {
        switch (slot) {
            case 20 -> toggle(() -> ModConfig.weakBlocksRequireSneaking = !ModConfig.weakBlocksRequireSneaking);
            // Steps of one minute. changeEscape clamps at 0 and changeTemp clamps at 1.
            case 28 -> changeEscape(-1);
            case 30 -> changeEscape(1);
            case 37 -> changeTemp(-1);
            case 39 -> changeTemp(1);
            default -> { return; }
        }
        clickSound();
    }

    private void handleAllowLists(int slot) {
        // Lists are only counted on this page. The button closes the menu and prints the command
        // to edit them.
        if (slot == 22) {
            serverPlayer.closeContainer();
            serverPlayer.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" +
                    (german ? "§7Listen bearbeitest du mit §e/structuralsafety admin allow ..." : "§7Edit lists with §e/structuralsafety admin allow ...")));
            clickSound();
        }
    }

    private void handleRules(int slot) {
        // Without a selection, which only openRules sets, the rule page ignores every click.
        if (selectedRuleId == null) return;
        // Slot 20 toggles the same area protection as the list pages, choosing the config store by
        // selectedRuleFeature.
        if (slot == 20) {
            if (selectedRuleFeature) ModConfig.setFeatureEnabled(selectedRuleId, !ModConfig.isFeatureEnabled(selectedRuleId));
            else ModConfig.STRUCTURE_SETTINGS.put(selectedRuleId, !ModConfig.STRUCTURE_SETTINGS.getOrDefault(selectedRuleId, false));
            saveAndRefresh();
        } else if (slot == 22) {
            // Writes go through breakRule, while renderRules reads through existingBreakRule. Each
            // click advances the mode to next().
            ModConfig.BreakRule rule = ModConfig.breakRule(selectedRuleFeature, selectedRuleId);
            rule.mode = rule.mode.next();
            saveAndRefresh();
        } else if (slot == 30) {
            // Drops the custom rule for this area. renderRules then shows INHERIT when
            // existingBreakRule returns null.
            ModConfig.resetBreakRule(selectedRuleFeature, selectedRuleId);
            saveAndRefresh();
        } else if (slot == 32) {
            // addHeldRuleBlock saves and renders on its own and does not call forceRefreshAll.
            addHeldRuleBlock();
        } else if (visibleRuleBlocks.containsKey(slot)) {
            // Removes the id that the last render put in this slot, so the removed block is the
            // one the viewer clicked.
            ModConfig.breakRule(selectedRuleFeature, selectedRuleId).blocks.remove(visibleRuleBlocks.get(slot));
            saveAndRefresh();
        } else return;
        clickSound();
    }

    private void handleTools(int slot) {
        switch (slot) {
            // Inspect and preview close the menu first, and their output goes to the player
            // outside the menu.
            case 10 -> { serverPlayer.closeContainer(); ProtectionInspector.inspect(serverPlayer); }
            case 12 -> { serverPlayer.closeContainer(); ProtectionInspector.previewTarget(serverPlayer); }
            // Diagnostics, reload and validation run with a command source built from this player,
            // so their feedback reaches them as if they had typed the command.
            case 14 -> AdminToolsCommand.sendDiagnostics(serverPlayer.createCommandSourceStack());
            case 16 -> AdminToolsCommand.reloadConfig(serverPlayer.createCommandSourceStack());
            case 28 -> AdminToolsCommand.validateConfig(serverPlayer.createCommandSourceStack());
            case 30 -> {
                if (FeatureRegionManager.scanStatus(serverPlayer) == null) FeatureRegionManager.startScan(serverPlayer, 8);
                else FeatureRegionManager.cancelScan(serverPlayer);
            }
            case 25 -> {
                serverPlayer.closeContainer();
                serverPlayer.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (german ? "§7Presets benötigen eine Bestätigung: §e/structuralsafety admin tools preset" : "§7Presets require confirmation: §e/structuralsafety admin tools preset")));
            }
            case 34 -> { if (ModConfig.technicalTestMode) TechnicalTestMode.startScenario(serverPlayer); else TechnicalTestMode.sendDisabled(serverPlayer); }
            case 37 -> toggle(() -> ModConfig.feedbackAreaMessages = !ModConfig.feedbackAreaMessages);
            case 38 -> toggle(() -> ModConfig.feedbackDeniedMessages = !ModConfig.feedbackDeniedMessages);
            case 39 -> toggle(() -> ModConfig.feedbackSounds = !ModConfig.feedbackSounds);
            case 40 -> toggle(() -> ModConfig.feedbackInfoHint = !ModConfig.feedbackInfoHint);
            case 41 -> toggle(() -> ModConfig.feedbackEscapeHint = !ModConfig.feedbackEscapeHint);
            case 42 -> toggle(() -> ModConfig.feedbackTempBlockTimer = !ModConfig.feedbackTempBlockTimer);
            default -> { return; }
        }
        // The cases that call closeContainer replace containerMenu, so render is skipped for them
        // and the sound still plays.
        if (serverPlayer.containerMenu == this) render(); // only re-render if the action did not close this menu.
        clickSound();
    }

    private void render() {
        visibleIds.clear();
        visibleRuleBlocks.clear();
        // The slot maps and the container are cleared before filling, so ids from the previous
        // page can never be clicked. Filler goes in first and the page icons overwrite it.
        getContainer().clearContent();
        fillBackground();
        if (page == Page.MAIN) renderMain();
        else if (page == Page.STRUCTURES) renderStructures();
        else if (page == Page.FEATURES) renderFeatures();
        else if (page == Page.SETTINGS) renderSettings();
        else if (page == Page.ALLOWLISTS) renderAllowLists();
        else if (page == Page.RULES) renderRules();
        else if (page == Page.TOOLS) renderTools();
        set(49, icon(page == Page.MAIN ? Items.BARRIER : Items.ARROW,
                page == Page.MAIN ? (german ? "§cSchließen" : "§cClose") : (german ? "§eZurück" : "§eBack"), List.of(), false));
        // Sends the rebuilt slot contents to the viewer at once, so the change appears right after
        // the click.
        broadcastChanges();
    }

    private void renderMain() {
        // A non-admin main page has only the info book and the escape button. The return skips
        // every admin icon.
        if (!admin) {
            set(13, icon(Items.BOOK, "§6Structural Safety", List.of(
                    german ? "§7Strukturen und Features werden serverseitig geschützt." : "§7Structures and features are protected server-side.",
                    german ? "§7Du bleibst im normalen Survival-Modus." : "§7You remain in normal Survival mode."), false));
            set(22, icon(Items.ENDER_PEARL, german ? "§aFlucht" : "§aEscape", List.of(
                    german ? "§7Klicken, um eine sichere Position zu suchen." : "§7Click to find a safe position."), false));
            return;
        }
        set(10, icon(Items.BRICKS, german ? "§6Strukturen" : "§6Structures", List.of(countEnabledStructures() + " / " + ModConfig.STRUCTURE_SETTINGS.size() + (german ? " §7aktiv" : " §7enabled")), false));
        set(12, icon(Items.SPAWNER, "§6Features", List.of(countEnabledFeatures() + (german ? " §7aktiv" : " §7enabled"), german ? "§8Inklusive Monster Rooms" : "§8Includes monster rooms"), false));
        set(14, icon(Items.CLOCK, german ? "§6Regeln & Zeiten" : "§6Rules & timers", List.of(), false));
        set(16, icon(Items.CHEST, german ? "§6Erlaubnislisten" : "§6Allow lists", List.of(), false));
        set(22, icon(Items.SPYGLASS, german ? "§6Admin-Werkzeuge" : "§6Admin tools", List.of(
                german ? "§7Inspect, Vorschau, Diagnose, Reload und Scans" : "§7Inspect, preview, diagnostics, reload and scans"), false));
        set(28, toggleIcon(Items.TNT, german ? "Explosionen" : "Explosions", ModConfig.protectExplosions));
        set(30, toggleIcon(Items.FLINT_AND_STEEL, german ? "Feuer" : "Fire", ModConfig.protectFire));
        set(32, toggleIcon(Items.LAVA_BUCKET, "Lava", ModConfig.protectLava));
        set(34, toggleIcon(Items.TRIPWIRE_HOOK, german ? "Vanilla-Fallen" : "Vanilla traps", ModConfig.trapsActive));
        // Slot 38 is a live toggle only when test mode is on, otherwise a gray notice. handleMain
        // checks the same flag before acting on this slot.
        if (ModConfig.technicalTestMode) {
            set(38, toggleIcon(Items.TARGET, german ? "Technischer Feature-Testbereich" : "Technical feature test area", TechnicalTestMode.hasArea(serverPlayer)));
        } else {
            set(38, icon(Items.GRAY_DYE, german ? "§cTechnischer Testmodus AUS" : "§cTechnical test mode OFF", List.of(
                german ? "§7In der Config aktivierbar; Neustart erforderlich." : "§7Enable in config; restart required."), false));
        }
        set(40, toggleIcon(Items.COMMAND_BLOCK, "OP bypass", ModConfig.opBypass));
        set(42, icon(Items.COMPARATOR, german ? "§6Technischen Selbsttest starten" : "§6Run technical self-test", List.of(
                "§7Environment: §e" + TechnicalTestMode.environmentName(),
                ModConfig.technicalTestMode ? (german ? "§aBereit" : "§aReady") : (german ? "§cIn Config deaktiviert" : "§cDisabled in config")), false));
        set(44, icon(Items.ENDER_PEARL, german ? "§aFlucht testen" : "§aTest escape", List.of(), false));
    }

    private void renderStructures() {
        renderPagedIds(structureIds(), true);
    }

    private void renderTools() {
        set(10, icon(Items.SPYGLASS, german ? "§6Ziel untersuchen" : "§6Inspect target", List.of(
            german ? "§7Erklärt Gebiet, Regel und Entscheidung." : "§7Explains area, rule and decision."), false));
        set(12, icon(Items.ENDER_EYE, german ? "§6Grenzen anzeigen" : "§6Preview bounds", List.of(
            german ? "§7Nur Vanilla-Partikel; keine Client-Mod nötig." : "§7Vanilla particles only; no client mod needed."), false));
        set(14, icon(Items.COMPARATOR, "§6Diagnostics", List.of(), false));
        set(16, icon(Items.WRITABLE_BOOK, german ? "§6Config sicher neu laden" : "§6Safely reload config", List.of(
            german ? "§7Mit Validierung und automatischem Rollback." : "§7With validation and automatic rollback."), false));
        set(25, icon(Items.ARMOR_STAND, "§6Presets", List.of(
            german ? "§7Öffnet die bestätigungspflichtige Befehlsauswahl." : "§7Opens the confirmation-based command selection."), false));
        set(28, icon(Items.KNOWLEDGE_BOOK, german ? "§6Config prüfen" : "§6Validate config", List.of(), false));
        // The scan toggle shows as enabled while scanStatus returns a value for this player.
        boolean scan = FeatureRegionManager.scanStatus(serverPlayer) != null;
        set(30, toggleIcon(Items.RECOVERY_COMPASS, german ? "Geladene Chunks scannen" : "Scan loaded chunks", scan));
        set(34, icon(Items.TARGET, german ? "§6Technisches Testszenario" : "§6Technical test scenario", List.of(
            ModConfig.technicalTestMode ? (german ? "§aReady" : "§aReady") : (german ? "§cDisabled in config" : "§cDisabled in config")), false));
        set(37, toggleIcon(Items.PAPER, german ? "Bereichsmeldungen" : "Area messages", ModConfig.feedbackAreaMessages));
        set(38, toggleIcon(Items.REDSTONE_TORCH, german ? "Blockiermeldungen" : "Denied messages", ModConfig.feedbackDeniedMessages));
        set(39, toggleIcon(Items.NOTE_BLOCK, german ? "Sounds" : "Sounds", ModConfig.feedbackSounds));
        set(40, toggleIcon(Items.WRITABLE_BOOK, german ? "Info-Hinweis im Chat" : "Info hint in chat", ModConfig.feedbackInfoHint));
        set(41, toggleIcon(Items.ENDER_PEARL, german ? "Escape-Hinweis" : "Escape hint", ModConfig.feedbackEscapeHint));
        set(42, toggleIcon(Items.CLOCK, german ? "Temp-Block-Timer" : "Temp block timer", ModConfig.feedbackTempBlockTimer));
    }

    private void renderFeatures() {
        // Features reuse the paging layout. Slot 48 sits in the bottom row, so the scan button
        // never covers an entry.
        renderPagedIds(featureIds(), false);
        set(48, icon(Items.RECOVERY_COMPASS, german ? "§aAktuellen Chunk scannen" : "§aScan current chunk", List.of(
            german ? "§7Linksklick: aktuellen Chunk prüfen" : "§7Left-click: scan current chunk",
            german ? "§eRechtsklick: Hintergrundscan Radius 8 starten/stoppen" : "§eRight-click: start/stop radius-8 background scan"), false));
    }

    private void renderPagedIds(List<String> ids, boolean structures) {
        // Example: 100 ids on page 2 give start 90 and end min(135, 100) = 100, so 10 entries fill
        // slots 0 to 9.
        int start = pageNumber * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, ids.size());
        for (int index = start; index < end; index++) {
            // The slot is the offset within the page, so every page starts at slot 0.
            int slot = index - start;
            String id = ids.get(index);
            // Structures are read from STRUCTURE_SETTINGS, where a missing id means disabled;
            // features are read from isFeatureEnabled.
            boolean enabled = structures ? ModConfig.STRUCTURE_SETTINGS.getOrDefault(id, false) : ModConfig.isFeatureEnabled(id);
            visibleIds.put(slot, id);
            Item item = enabled ? Items.LIME_DYE : Items.GRAY_DYE;
            List<String> lore = new ArrayList<>();
            lore.add("§8" + id);
            if (!structures) {
                // featureSettings can return null, and only then is the bounds line left out of
                // the lore.
                var settings = ModConfig.featureSettings(id);
                if (settings != null) lore.add("§7X/Z: §e" + settings.radiusX + "/" + settings.radiusZ + " §7| Y: §e" + settings.minYOffset + ".." + settings.maxYOffset);
            }
            lore.add(enabled ? (german ? "§aAktiv — klicken zum Deaktivieren" : "§aEnabled — click to disable") : (german ? "§cInaktiv — klicken zum Aktivieren" : "§cDisabled — click to enable"));
            lore.add(german ? "§eRechtsklick: gemeinsame Abbauregel" : "§eRight-click: shared break rule");
            set(slot, icon(item, (enabled ? "§a" : "§c") + humanName(id), lore, enabled));
        }
        if (pageNumber > 0) set(45, icon(Items.ARROW, german ? "§eVorherige Seite" : "§ePrevious page", List.of(), false));
        if (end < ids.size()) set(53, icon(Items.ARROW, german ? "§eNächste Seite" : "§eNext page", List.of(), false));
        set(47, icon(Items.PAPER, "§f" + (pageNumber + 1) + " / " + Math.max(1, (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE), List.of(), false));
    }

    private void renderSettings() {
        set(20, toggleIcon(Items.IRON_PICKAXE, german ? "Schleichen für schwache Blöcke" : "Sneak for weak blocks", ModConfig.weakBlocksRequireSneaking));
        set(28, icon(Items.RED_DYE, "§c-1", List.of(), false));
        set(29, icon(Items.ENDER_PEARL, (german ? "§6Escape-Cooldown: §e" : "§6Escape cooldown: §e") + ModConfig.cooldownMinutes + " min", List.of(), false));
        set(30, icon(Items.LIME_DYE, "§a+1", List.of(), false));
        set(37, icon(Items.RED_DYE, "§c-1", List.of(), false));
        set(38, icon(Items.TORCH, (german ? "§6Temporäre Blöcke: §e" : "§6Temporary blocks: §e") + ModConfig.tempMinutes + " min", List.of(), false));
        set(39, icon(Items.LIME_DYE, "§a+1", List.of(), false));
    }

    private void renderAllowLists() {
        set(11, listIcon(Items.IRON_PICKAXE, german ? "Abbaubare Blöcke" : "Breakable blocks", ModConfig.WEAK_BLOCK_IDS.size()));
        set(13, listIcon(Items.REPEATER, german ? "Interaktionen" : "Interactions", ModConfig.INTERACT_ALLOWED.size()));
        set(15, listIcon(Items.TORCH, german ? "Temporäre Items" : "Temporary items", ModConfig.TEMP_PLACE_ITEMS.size()));
        set(17, listIcon(Items.LADDER, german ? "Permanente Items" : "Permanent items", ModConfig.PERM_PLACE_ITEMS.size()));
        set(22, icon(Items.WRITABLE_BOOK, german ? "§eListen bearbeiten" : "§eEdit lists", List.of(
                german ? "§7Öffnet die sichere Command-Hilfe." : "§7Opens the safe command help."), false));
    }

    private void renderRules() {
        // Without a selection the rule page shows only the filler and the back button.
        if (selectedRuleId == null) return;
        boolean enabled = selectedRuleFeature
                ? ModConfig.isFeatureEnabled(selectedRuleId)
                : ModConfig.STRUCTURE_SETTINGS.getOrDefault(selectedRuleId, false);
        // existingBreakRule can return null. A null rule is shown as INHERIT with no custom
        // blocks, while the effective list comes from effectiveBreakBlocks.
        ModConfig.BreakRule rule = ModConfig.existingBreakRule(selectedRuleFeature, selectedRuleId);
        var mode = rule == null ? ModConfig.BreakRuleMode.INHERIT : rule.mode;
        List<String> customBlocks = rule == null ? List.of() : rule.blocks;
        List<String> effectiveBlocks = ModConfig.effectiveBreakBlocks(selectedRuleFeature, selectedRuleId);

        set(4, icon(selectedRuleFeature ? Items.SPAWNER : Items.BRICKS, "§6" + humanName(selectedRuleId), List.of("§8" + selectedRuleId), false));
        set(20, toggleIcon(enabled ? Items.LIME_DYE : Items.GRAY_DYE, german ? "Gebietsschutz" : "Area protection", enabled));
        set(22, icon(Items.COMPARATOR, (german ? "§6Abbaumodus: §e" : "§6Break mode: §e") + modeName(mode), modeLore(mode), false));
        set(24, listIcon(Items.IRON_PICKAXE, german ? "Globale Liste" : "Global list", ModConfig.WEAK_BLOCK_IDS.size()));
        set(26, listIcon(Items.DIAMOND_PICKAXE, german ? "Effektiv abbaubar" : "Effectively breakable", effectiveBlocks.size()));
        set(30, icon(Items.BARRIER, german ? "§cRegel zurücksetzen" : "§cReset rule", List.of(
                german ? "§7Kehrt vollständig zur globalen Liste zurück." : "§7Returns completely to the global list."), false));
        set(32, icon(Items.HOPPER, german ? "§aBlock aus Haupthand hinzufügen" : "§aAdd block from main hand", List.of(
                german ? "§7Halte den gewünschten Block in der Haupthand." : "§7Hold the desired block in your main hand.",
                german ? "§8Für Ersetzen/Erweitern verwenden." : "§8Use with replace/extend."), false));

        // At most nine custom blocks fit in row slots 36 to 44. The rest are counted on slot 45.
        int shown = Math.min(9, customBlocks.size());
        for (int index = 0; index < shown; index++) {
            String blockId = customBlocks.get(index);
            int slot = 36 + index;
            // A block id is parsed and resolved to its item form. Blocks whose item form is air
            // get a paper icon instead.
            var blockItem = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId)).asItem();
            if (blockItem == Items.AIR) blockItem = Items.PAPER;
            visibleRuleBlocks.put(slot, blockId);
            set(slot, icon(blockItem, "§e" + humanName(blockId), List.of("§8" + blockId, german ? "§cKlicken zum Entfernen" : "§cClick to remove"), false));
        }
        // Example: 12 custom blocks show 9 icons and "+3", which can only be managed by command.
        if (customBlocks.size() > shown) {
            set(45, icon(Items.PAPER, "§7+" + (customBlocks.size() - shown), List.of(
                    german ? "§7Weitere Einträge per Befehl verwalten." : "§7Manage additional entries by command."), false));
        }
    }

    private void addHeldRuleBlock() {
        ItemStack held = serverPlayer.getMainHandItem();
        // Only items that place a block can supply an id. Any other item, or an empty hand, gets
        // the chat notice.
        if (!(held.getItem() instanceof BlockItem blockItem)) {
            serverPlayer.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" +
                    (german ? "§cHalte zuerst einen platzierbaren Block in der Haupthand." : "§cHold a placeable block in your main hand first.")));
            return;
        }
        // The block's registry key in namespace:path form, e.g. "minecraft:stone", which is the
        // same form the rule list stores.
        String blockId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).toString();
        ModConfig.BreakRule rule = ModConfig.breakRule(selectedRuleFeature, selectedRuleId);
        // Ids already present are not added again, so the list stays free of duplicates, but the
        // rule is still saved and re-rendered.
        if (!rule.blocks.contains(blockId)) rule.blocks.add(blockId);
        ModConfig.save();
        render();
    }

    private String modeName(ModConfig.BreakRuleMode mode) {
        // These switch expressions cover all four modes. modeName gives the short label for slot
        // 22 and modeLore gives its description.
        return switch (mode) {
            case INHERIT -> german ? "Erben" : "Inherit";
            case EXTEND -> german ? "Erweitern" : "Extend";
            case REPLACE -> german ? "Ersetzen" : "Replace";
            case NONE -> german ? "Nichts" : "Nothing";
        };
    }

    private List<String> modeLore(ModConfig.BreakRuleMode mode) {
        String description = switch (mode) {
            case INHERIT -> german ? "§7Verwendet nur die globale Abbauliste." : "§7Uses only the global break list.";
            case EXTEND -> german ? "§7Globale Liste plus eigene Blöcke." : "§7Global list plus custom blocks.";
            case REPLACE -> german ? "§7Verwendet ausschließlich eigene Blöcke." : "§7Uses only custom blocks.";
            case NONE -> german ? "§7In diesem Gebiet ist nichts abbaubar." : "§7Nothing is breakable in this area.";
        };
        return List.of(description, german ? "§eKlicken zum Wechseln" : "§eClick to cycle");
    }

    private void fillBackground() {
        // One filler template is copied into each of the 54 slots, so no two slots share a stack
        // instance.
        ItemStack filler = icon(Items.GRAY_STAINED_GLASS_PANE, " ", List.of(), false);
        for (int slot = 0; slot < 54; slot++) set(slot, filler.copy());
    }

    /**
     * Every page opens on its first list page.
     */
    private void openPage(Page target) { page = target; pageNumber = 0; render(); }

    private void openRules(boolean feature, String id) {
        // Saves the current page and page number before switching, because slot 49 on RULES
        // restores them.
        ruleReturnPage = page;
        ruleReturnPageNumber = pageNumber;
        selectedRuleFeature = feature;
        selectedRuleId = id;
        page = Page.RULES;
        render();
    }

    private void toggle(Runnable mutation) { mutation.run(); saveAndRefresh(); }
    /**
     * The values are clamped at their floors. Example: a cooldown of 0 minus 1 stays 0, and a temp
     * time of 1 minus 1 stays 1.
     */
    private void changeEscape(int amount) { ModConfig.cooldownMinutes = Math.max(0, ModConfig.cooldownMinutes + amount); saveAndRefresh(); }
    private void changeTemp(int amount) { ModConfig.tempMinutes = Math.max(1, ModConfig.tempMinutes + amount); saveAndRefresh(); }

    /**
     * Saves the config, refreshes players through AdventureModeManager, and then redraws this menu
     * with the new values.
     */
    private void saveAndRefresh() { ModConfig.save(); AdventureModeManager.forceRefreshAll(); render(); }

    private void clickSound() {
        // The click sound is sent only to this player, at their position, with volume 0.5, pitch 1
        // and a random seed.
        serverPlayer.connection.send(new ClientboundSoundPacket(SoundEvents.UI_BUTTON_CLICK,
                SoundSource.MASTER, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                0.5F, 1.0F, serverPlayer.getRandom().nextLong()));
    }

    /**
     * Colors the label green or red, states the status in the lore, and adds the enchantment glint
     * while enabled.
     */
    private ItemStack toggleIcon(Item item, String label, boolean enabled) {
        return icon(item, (enabled ? "§a" : "§c") + label, List.of(
                enabled ? (german ? "§aAKTIV" : "§aENABLED") : (german ? "§cINAKTIV" : "§cDISABLED"),
                german ? "§7Klicken zum Umschalten" : "§7Click to toggle"), enabled);
    }

    private ItemStack listIcon(Item item, String label, int count) {
        return icon(item, "§6" + label, List.of("§e" + count + (german ? " §7Einträge" : " §7entries")), false);
    }

    /**
     * Each lore line becomes gray text. An empty lore list sets no lore component, and glint is
     * only ever forced on, never off.
     */
    private static ItemStack icon(Item item, String name, List<String> lore, boolean glint) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (!lore.isEmpty()) {
            // The cast step widens each mutable component to Component, so toList yields the
            // List<Component> that ItemLore takes.
            List<Component> lines = lore.stream()
                    .map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .map(Component.class::cast)
                    .toList();
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        if (glint) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    private void set(int slot, ItemStack stack) { getContainer().setItem(slot, stack); }

    private List<String> structureIds() {
        // The keys are copied into a new list before sorting, so the config map is not reordered.
        // Render and the click bounds both rebuild this list in the same display-name order.
        List<String> ids = new ArrayList<>(ModConfig.STRUCTURE_SETTINGS.keySet());
        ids.sort(Comparator.comparing(StructuralSafetyMenu::humanName, String.CASE_INSENSITIVE_ORDER));
        return ids;
    }

    private List<String> featureIds() {
        // Feature ids come from the configured-feature registry of the player's level, so the list
        // includes every registered feature, even those without stored settings.
        var registry = serverPlayer.level().registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        List<String> ids = registry.keySet().stream().map(Identifier::toString).collect(Collectors.toList());
        ids.sort(Comparator.comparing(StructuralSafetyMenu::humanName, String.CASE_INSENSITIVE_ORDER));
        return ids;
    }

    private static String humanName(String id) {
        // Example: "minecraft:desert_pyramid" becomes "Desert Pyramid". "mymod:ruins/tower"
        // becomes "Ruins Tower (mymod)", because '_' and '/' become spaces and capitalize the next
        // character.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder result = new StringBuilder();
        boolean uppercase = true;
        for (char character : path.toCharArray()) if (character == '_' || character == '/') { result.append(' '); uppercase = true; }
        else { result.append(uppercase ? Character.toUpperCase(character) : character); uppercase = false; }
        // The namespace suffix is added only for ids that contain a colon and do not start with
        // "minecraft:".
        if (!id.startsWith("minecraft:") && id.contains(":")) result.append(" (").append(id, 0, id.indexOf(':')).append(')');
        return result.toString();
    }

    /**
     * Counts only the true values in STRUCTURE_SETTINGS.
     */
    private static long countEnabledStructures() { return ModConfig.STRUCTURE_SETTINGS.values().stream().filter(Boolean::booleanValue).count(); }
    /**
     * Counts only features with stored settings and enabled set, so it can differ from the
     * registry-wide list on the features page.
     */
    private static long countEnabledFeatures() { return ModConfig.FEATURE_SETTINGS.values().stream().filter(settings -> settings.enabled).count(); }
}
