// Stand-in for Minecraft's GuiGraphics: paints rectangles, text, tooltips and item icons into a BufferedImage (AWT, headless).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import standin.ClientIcons;

public class GuiGraphics {
    private static final int TOOLTIP_BACK = 0xF0100010, TOOLTIP_BORDER = 0xFF5A2A9E, WHITE = 0xFFFFFFFF;

    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final int originX, originY;

    /** Paints one GUI pixel per image pixel. */
    public GuiGraphics(BufferedImage image) {
        this(image, 1);
    }

    /** Paints each GUI pixel as a scale x scale block; text is drawn at the scaled size. */
    public GuiGraphics(BufferedImage image, int scale) {
        this(image, scale, 0, 0);
    }

    private GuiGraphics(BufferedImage image, int scale, int originX, int originY) {
        System.setProperty("java.awt.headless", "true");
        this.image = image;
        this.scale = scale;
        this.originX = originX;
        this.originY = originY;
        this.g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /**
     * Host side: a painter on the same image whose origin is moved by (dx, dy); stands in for
     * drawing through a translated pose (labels and slots are drawn relative to the panel).
     */
    public GuiGraphics offset(int dx, int dy) {
        return new GuiGraphics(image, scale, originX + dx, originY + dy);
    }

    public int guiWidth() {
        return image.getWidth() / scale;
    }

    public int guiHeight() {
        return image.getHeight() / scale;
    }

    /** Fills the rectangle between the two corners (the far edges excluded), blending by the colour's alpha. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2), right = Math.max(x1, x2);
        int top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        g.setColor(new Color(color, true));
        g.fillRect(originX + left, originY + top, right - left, bottom - top);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /**
     * Draws text with its top-left corner at (x, y) and returns the x just past it. A colour with
     * no alpha byte (the mod passes plain 0xRRGGBB in its JEI categories) is drawn opaque.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int argb = (color >>> 24) == 0 ? color | 0xFF000000 : color;
        if (shadow) paintText(font, text, x + 1, y + 1, quarterBrightness(argb));
        paintText(font, text, x, y, argb);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** A framed box of lines beside the pointer, flipped to its left and kept inside the screen when it would overflow. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        int step = font.lineHeight + 1;
        int height = lines.size() * step - 1;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + width + 4 > guiWidth()) x = mouseX - 16 - width;
        x = Math.max(4, x);
        y = Math.max(4, Math.min(y, guiHeight() - height - 4));
        fill(x - 3, y - 3, x + width + 3, y + height + 3, TOOLTIP_BACK);
        fill(x - 3, y - 3, x + width + 3, y - 2, TOOLTIP_BORDER);
        fill(x - 3, y + height + 2, x + width + 3, y + height + 3, TOOLTIP_BORDER);
        fill(x - 3, y - 3, x - 2, y + height + 3, TOOLTIP_BORDER);
        fill(x + width + 2, y - 3, x + width + 3, y + height + 3, TOOLTIP_BORDER);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * step, WHITE, true);
    }

    /** No textures here: an item is a 16x16 tile coloured from its id, marked with its id's first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        int color = ClientIcons.idColor(id);
        fill(x + 1, y + 1, x + 15, y + 15, color);
        int edge = quarterBrightness(color);
        fill(x + 1, y + 1, x + 15, y + 2, edge);
        fill(x + 1, y + 14, x + 15, y + 15, edge);
        fill(x + 1, y + 1, x + 2, y + 15, edge);
        fill(x + 14, y + 1, x + 15, y + 15, edge);
        Font font = Minecraft.getInstance().font;
        String letter = id.getPath().isEmpty() ? "?" : id.getPath().substring(0, 1).toUpperCase();
        drawString(font, letter, x + 8 - font.width(letter) / 2, y + 8 - font.lineHeight / 2,
                ClientIcons.isLight(color) ? 0xFF000000 : WHITE, false);
    }

    /** The stack size in the bottom-right corner when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn here; Minecraft also draws the durability bar and cooldown
        // shade.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 16 - font.lineHeight, WHITE, true);
    }

    private void paintText(Font font, String text, int x, int y, int argb) {
        if (text.isEmpty()) return;
        g.setFont(font.awtFont());
        g.setColor(new Color(argb, true));
        g.drawString(text, (float) (originX + x), (float) (originY + y + font.ascent()));
    }

    /** Same alpha, each colour channel at a quarter: the drop-shadow and edge colour. */
    private static int quarterBrightness(int argb) {
        int r = (argb >> 16 & 0xFF) / 4, gr = (argb >> 8 & 0xFF) / 4, b = (argb & 0xFF) / 4;
        return (argb & 0xFF000000) | r << 16 | gr << 8 | b;
    }
}
