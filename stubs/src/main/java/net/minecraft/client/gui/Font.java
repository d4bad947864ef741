// Stand-in for Minecraft's client Font: measures text with one AWT font, the same one GuiGraphics paints with.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import net.minecraft.network.chat.Component;

public class Font {
    /** Point size of the AWT font; one point is one GUI pixel. */
    private static final int SIZE = 8;
    /** Antialiased, fractional metrics: the same context GuiGraphics paints with, so widths match at any scale. */
    static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private final java.awt.Font awtFont;
    private final int ascent;
    public final int lineHeight;

    public Font() {
        System.setProperty("java.awt.headless", "true");
        this.awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, SIZE);
        LineMetrics metrics = awtFont.getLineMetrics("Ag", CONTEXT);
        this.ascent = Math.round(metrics.getAscent());
        // Minecraft's Font has a fixed lineHeight of 9; here it follows the AWT metrics.
        this.lineHeight = Math.round(metrics.getAscent() + metrics.getDescent());
    }

    /** Width in GUI pixels, rounded up. */
    public int width(String text) {
        if (text.isEmpty()) return 0;
        return (int) Math.ceil(awtFont.getStringBounds(text, CONTEXT).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    java.awt.Font awtFont() {
        return awtFont;
    }

    /** Distance from the top of a line to its baseline. */
    int ascent() {
        return ascent;
    }
}
