// Stand-in for Minecraft's ClientInformation: the language the client reported.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
