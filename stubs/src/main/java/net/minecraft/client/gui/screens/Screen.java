// Stand-in for Minecraft's Screen: a titled GUI page sized to the window, holding widgets and routing mouse and key input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;
import standin.ClientSide;

public abstract class Screen {
    /** Dims the world behind the screen. */
    private static final int BACKDROP = 0xC0101010;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private GuiEventListener focused;
    private GuiEventListener pressed;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown (and on resize): drops old widgets and lets the screen build its layout. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        pressed = null;
        init();
    }

    protected abstract void init();

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, BACKDROP);
    }

    /** The first widget that takes the click gets the focus; a click no widget takes clears it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                pressed = widget;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    /** A release ends a press that began on a widget; it counts as handled when the pointer is still over it. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The widget never gets the release; Minecraft forwards it to the child under the pointer.
        GuiEventListener widget = pressed;
        pressed = null;
        return widget != null && widget.isMouseOver(mouseX, mouseY);
    }

    /** A drag belongs to the widget it started on. */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Nothing is forwarded here; Minecraft passes a left-button drag to the focused widget.
        return pressed != null;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : widgets) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Whether a shift key is held (the host sets it around a shift-click). */
    public static boolean hasShiftDown() {
        return ClientSide.isShiftDown();
    }
}
