// Stand-in for Minecraft's Style: the colour of a piece of text (null for the default).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer getColor) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting format) {
        // Any format replaces the colour with format.getColor() here, unlike the game, where bold
        // and the like keep the colour.
        return new Style(format.getColor());
    }
}
