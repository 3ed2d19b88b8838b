// Stand-in for Minecraft's Style: the click and hover events of a component.
package net.minecraft.network.chat;

public record Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(clickEvent, event);
    }
}
