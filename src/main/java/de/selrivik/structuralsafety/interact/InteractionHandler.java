/*
 * Guards protected structure areas against block breaking and item use by hooking four platform
 * events on the server side. The attack and before-break hooks both go through evaluateBreak, so
 * left-click mining and the actual break follow the same rules. The use hook asks evaluateUse
 * about both the clicked block and the cell a placed block would occupy. For allowed items on a
 * placement list, it hands recordAllowedPlacement to the server executor, which tracks temporary
 * blocks in TempBlockManager or audits permanent ones. The after-break hook then untracks
 * temporary blocks and records metrics and audit entries, while both decision methods are public
 * and return a verdict with a reason string.
 */
package de.selrivik.structuralsafety.interact;

import de.selrivik.structuralsafety.audit.AuditLog;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.diagnostics.ProtectionMetrics;
import de.selrivik.structuralsafety.platform.AttackBlockCallback;
import de.selrivik.structuralsafety.platform.PlayerBlockBreakEvents;
import de.selrivik.structuralsafety.platform.UseBlockCallback;
import de.selrivik.structuralsafety.protection.AdventureModeManager;
import de.selrivik.structuralsafety.protection.StructureProtection;
import de.selrivik.structuralsafety.tempblock.TempBlockManager;
import de.selrivik.structuralsafety.util.Lang;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static-only holder, since the private constructor blocks instances and all state lives in
 * ModConfig, TempBlockManager and the other managers it calls.
 */
public final class InteractionHandler {
    private InteractionHandler() {}

    /**
     * Each call adds another listener to each of the four events.
     */
    public static void register() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Client-side or non-server-player attacks are never judged here and always pass
            // through.
            if (world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) {
                // PASS lets normal mining continue; the tool is the item in the attacking hand,
                // not always the main hand.
                if (canBreak(serverPlayer, level, pos, world.getBlockState(pos), serverPlayer.getItemInHand(hand))) return InteractionResult.PASS;
                AdventureModeManager.notifyDenied(serverPlayer);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // Returning false cancels the break before it happens. The callback gives no hand, so the
        // main-hand item is used as the tool.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) {
                boolean allowed = canBreak(serverPlayer, level, pos, state, serverPlayer.getMainHandItem());
                if (!allowed) AdventureModeManager.notifyDenied(serverPlayer);
                return allowed;
            }
            return true;
        });

        // Runs after the block is removed, but state still holds the broken block, so blockId
        // names what was broken.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer serverPlayer)) return;
            String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            // untrack reports whether the position was a tracked temporary block, and removing it
            // here keeps the tracker from later clearing a block that is already gone. Such breaks
            // are logged as BREAK_TEMP, and the area rule is not consulted.
            if (TempBlockManager.untrack(level, pos)) {
                ProtectionMetrics.allowedBreak();
                AuditLog.log("BREAK_TEMP", serverPlayer, pos, blockId);
                return;
            }
            var hit = StructureProtection.findProtectionAt(level, pos);
            // Breaks outside any area, or of blocks the area rule does not list, such as a bypass
            // player breaking a protected wall, produce no metric or audit entry.
            if (hit != null && ModConfig.canBreakInArea(hit.kind() == StructureProtection.Kind.FEATURE, hit.id(), blockId)) {
                ProtectionMetrics.allowedBreak();
                AuditLog.log("BREAK_ALLOWED", serverPlayer, pos, blockId);
            }
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
            // Bypass players skip every check, including placement tracking, so their placements
            // are never made temporary.
            if (AdventureModeManager.bypassesProtection(serverPlayer)) return InteractionResult.PASS;

            BlockPos targetPos = hitResult.getBlockPos();
            BlockState targetState = level.getBlockState(targetPos);
            // A replaceable clicked block is where a placed item would go. Otherwise the item
            // lands next to the clicked face; for example, clicking the top of stone at (0,64,0)
            // gives placePos (0,65,0).
            BlockPos placePos = targetState.canBeReplaced() ? targetPos : targetPos.relative(hitResult.getDirection());

            // Does this interaction touch a protected area (target or placement position)?
            boolean targetProtected = StructureProtection.findProtectionAt(level, targetPos) != null;
            boolean placementProtected = StructureProtection.findProtectionAt(level, placePos) != null;
            // Cheap early exit before any item lookup. evaluateUse repeats this check, since it is
            // also callable on its own.
            if (!targetProtected && !placementProtected) return InteractionResult.PASS;

            ItemStack stack = serverPlayer.getItemInHand(hand);
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // Both flags are read before the decision so the deferred task knows which list
            // matched. An item on both lists counts as temporary.
            boolean temporary = ModConfig.TEMP_PLACE_ITEMS.contains(itemId);
            boolean permanent = ModConfig.PERM_PLACE_ITEMS.contains(itemId);
            // Only the verdict is used here; the reason string is ignored.
            UseDecision decision = evaluateUse(serverPlayer, level, targetPos, placePos, stack);
            if (!decision.allowed()) {
                AdventureModeManager.notifyDenied(serverPlayer);
                return InteractionResult.FAIL;
            }
            // Recording is only scheduled if placePos is still replaceable when the callback runs,
            // so clicks that cannot place anything are skipped.
            if ((temporary || permanent) && level.getBlockState(placePos).canBeReplaced()) {
                // The task checks placePos again when it runs and records only if a matching block
                // is there.
                level.getServer().execute(() -> recordAllowedPlacement(serverPlayer, level, placePos, itemId, temporary));
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * Boolean view of evaluateBreak for the two break hooks.
     */
    private static boolean canBreak(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        return evaluateBreak(player, level, pos, state, tool).allowed();
    }

    /**
     * Checks run in a fixed order: bypass, outside any area, tracked temporary block, area break
     * rule, sneaking, then tool. Because the temporary check comes before the rule, players can
     * always remove their own temporary blocks, even without sneaking or a suitable tool.
     */
    public static BreakDecision evaluateBreak(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        if (AdventureModeManager.bypassesProtection(player)) return new BreakDecision(true, "bypass");
        var hit = StructureProtection.findProtectionAt(level, pos);
        if (hit == null) return new BreakDecision(true, "outside protected area");
        if (TempBlockManager.isTracked(level, pos)) return new BreakDecision(true, "temporary player block");

        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (!ModConfig.canBreakInArea(hit.kind() == StructureProtection.Kind.FEATURE, hit.id(), blockId)) {
            return new BreakDecision(false, "block is not in the effective break rule");
        }

        if (ModConfig.weakBlocksRequireSneaking && !player.isShiftKeyDown()) return new BreakDecision(false, "sneaking is required");
        // Blocks that drop with any tool pass with an empty hand, while a block needing a pickaxe
        // fails when broken by hand.
        boolean correctTool = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        // Cobweb replaces the general result outright, so only swords or shears count, even if the
        // generic check said otherwise.
        if (state.is(Blocks.COBWEB)) correctTool = tool.is(ItemTags.SWORDS) || tool.is(Items.SHEARS);
        if (state.is(Blocks.DECORATED_POT)) correctTool = true;
        return correctTool ? new BreakDecision(true, "allowed by area break rule") : new BreakDecision(false, "the held tool is not suitable");
    }

    /**
     * Treats three cases as harmless use: allow-listed block ids, blocks that have both a block
     * entity and a menu provider, and doors, trapdoors, fence gates, buttons and levers.
     */
    private static boolean isSafeBlockInteraction(ServerLevel level, BlockPos pos, BlockState state, String blockId) {
        if (ModConfig.INTERACT_ALLOWED.contains(blockId)) return true;
        if (level.getBlockEntity(pos) != null && state.getMenuProvider(level, pos) != null) return true;
        Block block = state.getBlock();
        return block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock
                || block instanceof ButtonBlock || block instanceof LeverBlock;
    }

    /**
     * Checks run in this order: bypass, protection of either position, safe block use, placement
     * allow-lists, empty hand, then item kind. Only the last case denies.
     */
    public static UseDecision evaluateUse(ServerPlayer player, ServerLevel level, BlockPos targetPos,
                                          BlockPos placePos, ItemStack stack) {
        if (AdventureModeManager.bypassesProtection(player)) return new UseDecision(true, "bypass");
        boolean targetProtected = StructureProtection.findProtectionAt(level, targetPos) != null;
        boolean placementProtected = StructureProtection.findProtectionAt(level, placePos) != null;
        if (!targetProtected && !placementProtected) return new UseDecision(true, "outside protected area");
        BlockState state = level.getBlockState(targetPos);
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // Sneaking skips the safe-interaction shortcut, so a sneaking click is judged by the held
        // item alone.
        if (!player.isShiftKeyDown() && isSafeBlockInteraction(level, targetPos, state, blockId)) {
            return new UseDecision(true, "safe block interaction");
        }
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (ModConfig.TEMP_PLACE_ITEMS.contains(itemId)) return new UseDecision(true, "temporary placement allow-list");
        if (ModConfig.PERM_PLACE_ITEMS.contains(itemId)) return new UseDecision(true, "permanent placement allow-list");
        // Reached also when sneaking, so an empty hand is allowed even where the target is not a
        // safe block.
        if (stack.isEmpty()) return new UseDecision(true, "empty-hand interaction");
        // Every BlockItem not on an allow-list is denied. A non-block item such as a bow is
        // allowed unless it is listed below.
        if (!(stack.getItem() instanceof BlockItem) && !isWorldMutatingItem(stack)) {
            return new UseDecision(true, "non-mutating item use");
        }
        return new UseDecision(false, "held item would modify the protected world");
    }

    /**
     * Besides the listed item classes, this matches tool tags and items whose right-click changes
     * blocks, such as axe stripping, shovel paths, hoe tilling, shears, honeycomb waxing and ink
     * sacs on signs.
     */
    private static boolean isWorldMutatingItem(ItemStack stack) {
        var item = stack.getItem();
        return item instanceof BucketItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem
                || item instanceof BoneMealItem
                || item instanceof SpawnEggItem
                || item instanceof HangingEntityItem
                || item instanceof ArmorStandItem
                || item instanceof EndCrystalItem
                || item instanceof MinecartItem
                || item instanceof BoatItem
                || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS)
                || stack.is(ItemTags.HOES)
                || stack.is(Items.SHEARS)
                || stack.is(Items.HONEYCOMB)
                || stack.is(Items.GLOW_INK_SAC)
                || stack.is(Items.INK_SAC);
    }

    /**
     * Verdict plus a human-readable reason.
     */
    public record UseDecision(boolean allowed, String reason) {}

    public record BreakDecision(boolean allowed, String reason) {}

    /**
     * Runs as a task from the use hook and reads the world when it runs, not at click time.
     */
    private static void recordAllowedPlacement(ServerPlayer player, ServerLevel level, BlockPos placePos, String itemId, boolean temporary) {
        // Skips players who left before the task ran, so no block is tracked against a gone
        // player.
        if (player.hasDisconnected()) return;
        BlockState placed = level.getBlockState(placePos);
        String placedBlockId = BuiltInRegistries.BLOCK.getKey(placed.getBlock()).toString();
        // asItem maps variant blocks back to their item, so a torch placed on a wall still matches
        // the torch item id.
        String placedItemId = BuiltInRegistries.ITEM.getKey(placed.getBlock().asItem()).toString();
        boolean matchesConfiguredItem = itemId.equals(placedItemId)
                || ModConfig.TEMP_PLACE_ITEMS.contains(placedBlockId)
                || ModConfig.TEMP_PLACE_ITEMS.contains(placedItemId)
                || ModConfig.PERM_PLACE_ITEMS.contains(placedBlockId)
                || ModConfig.PERM_PLACE_ITEMS.contains(placedItemId);
        // Air or a different block at placePos means the allowed item did not end up there, so
        // nothing is tracked or logged.
        if (!matchesConfiguredItem || placed.isAir()) return;
        if (temporary) {
            TempBlockManager.track(level, placePos, player);
            ProtectionMetrics.allowedPlacement();
            AuditLog.log("PLACE_TEMP", player, placePos, itemId);
            // The notice is German or English depending on Lang.isDE and shows the configured
            // minutes, with the color codes embedded in the text.
            if (ModConfig.feedbackTempBlockTimer) {
                boolean isGerman = Lang.isDE(player);
                player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (isGerman ? "§7Temporärer Block wird in §e" + ModConfig.tempMinutes + " Min.§7 entfernt." : "§7Temporary block will be removed in §e" + ModConfig.tempMinutes + " min.§7")));
            }
        } else {
            // Permanent placements are not tracked, so breaking them later goes through the area
            // break rule like any other block.
            ProtectionMetrics.allowedPlacement();
            AuditLog.log("PLACE_PERM", player, placePos, itemId);
        }
    }
}
