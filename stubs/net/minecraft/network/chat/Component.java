// Stand-in for Minecraft's Component: chat text with style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** Server-side rendering of a translation key: "block.minecraft.oak_door" reads "Oak Door". */
    static MutableComponent translatable(String key) {
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return new MutableComponent(name.toString());
    }
}
