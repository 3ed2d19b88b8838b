/*
 * Reports what protects the block a player is looking at, or the player's own block position when
 * the look ray hits no block within 32 blocks. inspect looks up the protected area there and
 * prints to that player its position, block id, kind, ID, bounds, break rule mode, effective block
 * count, the break and use/place verdicts, and whether the block is a tracked temporary block.
 * previewTarget resolves the target the same way and hands the area's box to preview. preview
 * draws spark particles, seen only by that player, at sampled points that addEdges collects along
 * the box's twelve edges.
 */
package de.selrivik.structuralsafety.diagnostics;

import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.interact.InteractionHandler;
import de.selrivik.structuralsafety.protection.StructureProtection;
import de.selrivik.structuralsafety.tempblock.TempBlockManager;
import de.selrivik.structuralsafety.util.Lang;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class ProtectionInspector {
    private ProtectionInspector() {
    }

    /**
     * Casts a 32-block ray from the player's view without fluids; a miss or a non-block result
     * falls back to the block the player stands in, so a position is always returned.
     */
    public static BlockPos target(ServerPlayer player) {
        HitResult hit = player.pick(32.0D, 0.0F, false);
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK ? block.getBlockPos() : player.blockPosition();
    }

    public static StructureProtection.ProtectionHit inspect(ServerPlayer player) {
        // Read before the lookup because the "outside a protected area" message on the early
        // return is already localized.
        boolean de = Lang.isDE(player);
        BlockPos target = target(player);
        ServerLevel level = player.level();
        StructureProtection.ProtectionHit hit = StructureProtection.findProtectionAt(level, target);
        String block = BuiltInRegistries.BLOCK.getKey(level.getBlockState(target).getBlock()).toString();
        player.sendSystemMessage(Component.literal("\n§6=== Structural Safety Inspect ==="));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Position: §e" + target.getX() + ", " + target.getY() + ", " + target.getZ() + " §8| §7Block: §e" + block));
        // A null hit ends the report after the position line and returns null; otherwise the
        // caller receives the same hit that was reported.
        if (hit == null) {
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "§aDiese Position liegt außerhalb eines geschützten Bereichs." : "§aThis position is outside a protected area.")));
            return null;
        }
        boolean feature = hit.kind() == StructureProtection.Kind.FEATURE;
        ModConfig.BreakRule rule = ModConfig.existingBreakRule(feature, hit.id());
        // A missing rule entry is shown as INHERIT, so the report never needs a null check on the
        // rule.
        ModConfig.BreakRuleMode mode = rule == null ? ModConfig.BreakRuleMode.INHERIT : rule.mode;
        // Evaluated with the block's current state and the held main-hand item, so the verdict
        // matches what that player would get if they broke the block now.
        InteractionHandler.BreakDecision breakDecision = InteractionHandler.evaluateBreak(player, level, target, level.getBlockState(target), player.getMainHandItem());
        HitResult look = player.pick(32.0D, 0.0F, false);
        // Placement lands on the neighbour across the face that was hit: looking at the top face
        // of (10, 64, 10) gives (10, 65, 10). When no block was hit, the spot above the fallback
        // position is used.
        BlockPos place = look instanceof BlockHitResult bhr && look.getType() == HitResult.Type.BLOCK ? target.relative(bhr.getDirection()) : target.above();
        InteractionHandler.UseDecision useDecision = InteractionHandler.evaluateUse(player, level, target, place, player.getMainHandItem());
        BoundingBox box = hit.box();
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Type: §e" + hit.kind().name().toLowerCase() + " §8| §7ID: §e" + hit.id()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Bounds: §e" + box.minX() + "," + box.minY() + "," + box.minZ() + " §8→ §e" + box.maxX() + "," + box.maxY() + "," + box.maxZ()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Break rule: §e" + mode.configName + " §8| §7effective blocks: §e" + ModConfig.effectiveBreakBlocks(feature, hit.id()).size()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (breakDecision.allowed() ? "§aALLOWED: §7" : "§cDENIED: §7") + breakDecision.reason()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Use/place: " + (useDecision.allowed() ? "§aALLOWED §8- §7" : "§cDENIED §8- §7") + useDecision.reason()));
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f§7Temporary block: " + (TempBlockManager.isTracked(level, target) ? "§ayes" : "§cno")));
        return hit;
    }

    /**
     * Returns false and prints a message when nothing protects the target; returns true once the
     * boundary particles are sent.
     */
    public static boolean previewTarget(ServerPlayer player) {
        StructureProtection.ProtectionHit hit = StructureProtection.findProtectionAt(player.level(), target(player));
        if (hit == null) {
            boolean de = Lang.isDE(player);
            player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "§cAm Ziel wurde kein geschützter Bereich gefunden." : "§cNo protected area was found at the target.")));
            return false;
        }
        preview(player, hit.box());
        boolean de = Lang.isDE(player);
        player.sendSystemMessage(Component.literal("§8[§6Structural Safety§8] §7» §f" + (de ? "§aSchutzgrenze wird für dich mit Partikeln angezeigt: §e" + hit.id() : "§aProtection boundary shown to you with particles: §e" + hit.id())));
        return true;
    }

    public static void preview(ServerPlayer player, BoundingBox box) {
        // Where edges meet they produce the same corner position, and the set sends that position
        // only once; insertion order keeps the particles in edge-walk order.
        Set<BlockPos> points = new LinkedHashSet<>();
        addEdges(points, box);
        ServerLevel level = player.level();
        for (BlockPos pos : points) {
            // One particle per point with zero spread and zero speed, offset by 0.5 so each spark
            // sits at the centre of its block.
            level.sendParticles(player, ParticleTypes.ELECTRIC_SPARK, true, true, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void addEdges(Set<BlockPos> points, BoundingBox box) {
        // The step gives roughly a dozen samples per edge, and at least 1. A 41-block span gives
        // step 41 / 12 = 3, so x runs min, min+3 … min+39 and skips maxX. A 5-block span gives
        // step 1, which marks every block.
        int stepX = Math.max(1, (box.maxX() - box.minX() + 1) / 12);
        int stepY = Math.max(1, (box.maxY() - box.minY() + 1) / 12);
        int stepZ = Math.max(1, (box.maxZ() - box.minZ() + 1) / 12);
        for (int x = box.minX(); x <= box.maxX(); x += stepX) {
            add(points, x, box.minY(), box.minZ());
            add(points, x, box.minY(), box.maxZ());
            add(points, x, box.maxY(), box.minZ());
            add(points, x, box.maxY(), box.maxZ());
        }
        for (int y = box.minY(); y <= box.maxY(); y += stepY) {
            add(points, box.minX(), y, box.minZ());
            add(points, box.minX(), y, box.maxZ());
            add(points, box.maxX(), y, box.minZ());
            add(points, box.maxX(), y, box.maxZ());
        }
        for (int z = box.minZ(); z <= box.maxZ(); z += stepZ) {
            add(points, box.minX(), box.minY(), z);
            add(points, box.minX(), box.maxY(), z);
            add(points, box.maxX(), box.minY(), z);
            add(points, box.maxX(), box.maxY(), z);
        }
        // The loops can step past a max coordinate, as in the 41-block case, so the four corners
        // at maxX are added explicitly. The loops always start at the minimum, so the minX corners
        // are already covered.
        add(points, box.maxX(), box.minY(), box.minZ());
        add(points, box.maxX(), box.minY(), box.maxZ());
        add(points, box.maxX(), box.maxY(), box.minZ());
        add(points, box.maxX(), box.maxY(), box.maxZ());
    }

    private static void add(Set<BlockPos> points, int x, int y, int z) {
        points.add(new BlockPos(x, y, z));
    }
}
