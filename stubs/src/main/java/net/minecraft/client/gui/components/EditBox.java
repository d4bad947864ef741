// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit and keyboard editing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private static final int BORDER = 0xFFA0A0A0, BORDER_FOCUS = 0xFFFFFFFF, INSIDE = 0xFF000000;
    private static final int PAD = 4;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int textColor = 0xFFE0E0E0;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the length limit) and puts the cursor at its end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored here, so there is no selection, clipboard or word-wise editing as
        // Minecraft's EditBox gives with Shift and Ctrl.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts a printable character at the cursor while there is room under the limit. */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || Character.isISOControl(c)) return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor++;
        }
        return true;
    }

    /** A click inside focuses the box and moves the cursor to the clicked character. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !active || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFocused(true);
        int start = firstVisible();
        double local = mouseX - textX();
        int position = start;
        while (position < value.length() && font.width(value.substring(start, position + 1)) <= local) position++;
        cursor = position;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? BORDER_FOCUS : BORDER);
            graphics.fill(x, y, x + width, y + height, INSIDE);
        }
        int start = firstVisible();
        String shown = value.substring(start);
        while (!shown.isEmpty() && font.width(shown) > innerWidth()) shown = shown.substring(0, shown.length() - 1);
        int textY = bordered ? y + (height - font.lineHeight) / 2 : y;
        graphics.drawString(font, shown, textX(), textY, textColor, true);
        // The cursor here is a steady one-pixel bar, while Minecraft's blinks and is drawn as an
        // underscore at the end of the text.
        if (isFocused()) {
            int cursorX = textX() + font.width(value.substring(start, cursor));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight, textColor);
        }
    }

    private int textX() {
        return bordered ? x + PAD : x;
    }

    private int innerWidth() {
        return bordered ? width - 2 * PAD : width;
    }

    /** First shown character: text scrolls left so the cursor stays inside the box. */
    private int firstVisible() {
        // The start is worked out again from zero on each call, unlike Minecraft's stored display
        // position, so the view jumps back left once the text before the cursor fits.
        int start = 0;
        while (start < cursor && font.width(value.substring(start, cursor)) > innerWidth()) start++;
        return start;
    }
}
