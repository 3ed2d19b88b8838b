// Stand-in for Minecraft's ClickEvent.
package net.minecraft.network.chat;

/**
 * Only two actions; Minecraft's ClickEvent has more.
 */
public interface ClickEvent {
    String command();

    record RunCommand(String command) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }
}
