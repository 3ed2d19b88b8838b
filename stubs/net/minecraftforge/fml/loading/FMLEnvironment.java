// Stand-in for Forge's FMLEnvironment: the stand-in server runs as a production server.
package net.minecraftforge.fml.loading;

public final class FMLEnvironment {
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
