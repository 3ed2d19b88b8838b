package de.selrivik.structuralsafety;

import de.selrivik.structuralsafety.audit.AuditLog;
import de.selrivik.structuralsafety.command.StructuralSafetyCommand;
import de.selrivik.structuralsafety.config.ModConfig;
import de.selrivik.structuralsafety.feature.FeatureRegionManager;
import de.selrivik.structuralsafety.interact.InteractionHandler;
import de.selrivik.structuralsafety.platform.ServerLifecycleEvents;
import de.selrivik.structuralsafety.protection.AdventureModeManager;
import de.selrivik.structuralsafety.protection.StructureProtection;
import de.selrivik.structuralsafety.tempblock.TempBlockManager;
import de.selrivik.structuralsafety.test.TechnicalTestMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class of the mod, created by the Forge and NeoForge entry points: loads the config and
 * registers every part with the shared event shims.
 */
public final class StructuralSafety {
    public static final Logger LOGGER = LoggerFactory.getLogger("structuralsafety");
    /** Structures in this tag are protected even when the config leaves them off; a datapack can fill it. */
    public static final TagKey<Structure> PROTECTED_TAG = TagKey.create(Registries.STRUCTURE,
            Identifier.fromNamespaceAndPath("structuralsafety", "protected"));

    public void onInitialize() {
        ModConfig.load();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            AuditLog.start();
            listStructures(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> AuditLog.stop());
        AdventureModeManager.register();
        InteractionHandler.register();
        TempBlockManager.register();
        FeatureRegionManager.register();
        TechnicalTestMode.register();
        StructuralSafetyCommand.register();
    }

    public static boolean isPosProtected(ServerLevel world, BlockPos pos, boolean ignoredPlayerFlag) {
        return StructureProtection.isPosProtected(world, pos, ignoredPlayerFlag);
    }

    // Lists every structure of the server's registry in the config; structures new to it are protected.
    private static void listStructures(MinecraftServer server) {
        boolean added = false;
        for (Identifier id : server.registryAccess().lookupOrThrow(Registries.STRUCTURE).keySet()) {
            added |= ModConfig.STRUCTURE_SETTINGS.putIfAbsent(id.toString(), true) == null;
        }
        if (added) {
            ModConfig.save();
        }
    }
}
