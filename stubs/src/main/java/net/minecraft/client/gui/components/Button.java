// Stand-in for Minecraft's Button: a labelled widget that runs its OnPress when clicked (or Enter/Space while focused).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    private static final int FACE = 0xFF3A3F4A, FACE_HOVER = 0xFF4E5666, FACE_OFF = 0xFF22252B;
    private static final int EDGE = 0xFF0B0D10, EDGE_FOCUS = 0xFFFFFFFF, TEXT = 0xFFFFFFFF, TEXT_OFF = 0xFF8A8F98;

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat filled rectangles replace the sprite textures Minecraft's Button draws.
        int face = !active ? FACE_OFF : isMouseOver(mouseX, mouseY) ? FACE_HOVER : FACE;
        graphics.fill(x, y, x + width, y + height, isFocused() && active ? EDGE_FOCUS : EDGE);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, face);
        var font = Minecraft.getInstance().font;
        graphics.drawCenteredString(font, getMessage(), x + width / 2, y + (height - font.lineHeight) / 2 + 1,
                active ? TEXT : TEXT_OFF);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * Without bounds() this builder makes a 0x0 button at the origin, while Minecraft's
         * builder defaults to 150x20.
         */
        private int x, y, width, height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
