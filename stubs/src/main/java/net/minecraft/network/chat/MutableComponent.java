// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import standin.Lang;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Keeps only a colour, so a format whose getColor is null leaves no colour; the game's
        // style keeps the colour and adds flags such as bold.
        style = style.applyFormat(format);
        return this;
    }

    @Override public Style getStyle() { return style; }

    @Override public String getString() {
        if (literal != null) return literal;
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        return String.format(Lang.get(key), shown);
    }

    @Override public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(component.literal, literal)
                && Objects.equals(component.key, key) && Arrays.equals(component.args, args) && component.style.equals(style);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style); }
    @Override public String toString() { return getString(); }
}
