/*
 * Gives the rest of the mod access to Forge loader facts: where the config directory is, and
 * whether the game is running outside a production environment.
 */
package de.selrivik.structuralsafety.platform;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class PlatformEnvironment {
	private PlatformEnvironment() {
	}

	public static Path getConfigDir() {
		return FMLPaths.CONFIGDIR.get();
	}

	public static boolean isDevelopmentEnvironment() {
		return !FMLEnvironment.production;
	}
}
