// Stand-in for Minecraft's AbstractContainerScreen: a centred panel showing a client menu copy; draws its slots and sends slot clicks to the server menu.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final int SLOT_HIGHLIGHT = 0x80FFFFFF;
    private static final int SLOT_SIZE = 16;

    protected final T menu;
    protected int imageWidth;
    protected int imageHeight;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    /** Centres the panel in the window. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * Background, then widgets, then (relative to the panel) the items of the active slots with
     * the hovered one highlighted, then the labels.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        GuiGraphics panel = graphics.offset(leftPos, topPos);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(panel, slot);
            if (isHovering(slot.x, slot.y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)) {
                hoveredSlot = slot;
                panel.fill(slot.x, slot.y, slot.x + SLOT_SIZE, slot.y + SLOT_SIZE, SLOT_HIGHLIGHT);
            }
        }
        renderLabels(panel, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        graphics.renderItem(carried, mouseX - 8, mouseY - 8);
        graphics.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Drawn with the origin at the panel's top-left corner. */
    protected abstract void renderLabels(GuiGraphics graphics, int mouseX, int mouseY);

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    /** The tooltip of the item in the hovered slot, if any, while nothing is carried. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot == null || !hoveredSlot.hasItem() || !menu.getCarried().isEmpty()) return;
        List<Component> lines = hoveredSlot.getItem().getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /** Whether the screen point lies in the rectangle given relative to the panel (right and bottom edges excluded). */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double localX = mouseX - leftPos, localY = mouseY - topPos;
        return localX >= x && localX < x + width && localY >= y && localY < y + height;
    }

    /**
     * Widgets first; otherwise a click on an active slot goes to the server menu (shift + click
     * moves the stack), and a click outside the panel while carrying a stack throws it out.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (minecraft.gameMode == null) return false;
        int slotIndex = slotIndexAt(mouseX, mouseY);
        if (slotIndex >= 0) {
            ClickType type = hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotIndex, button, type);
            return true;
        }
        if (!isHovering(0, 0, imageWidth, imageHeight, mouseX, mouseY) && !menu.getCarried().isEmpty()) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    /** Escape (through Screen) or the inventory key E closes the container. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Fixed to E here; Minecraft matches the bound inventory key and also handles hotbar
        // number keys and drop.
        if (keyCode == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing the screen closes the container on both sides. */
    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    /** One client tick while the screen is open. */
    public void tick() {
        // Minecraft's tick closes the container when the player is dead or removed, and its
        // containerTick is empty; here the closing lives in containerTick, so an override that
        // skips super loses it.
        containerTick();
    }

    /** Closes the screen once the player's open menu is no longer the one it shows. */
    protected void containerTick() {
        if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu != menu
                && minecraft.screen == this) {
            minecraft.setScreen(null);
        }
    }

    private int slotIndexAt(double mouseX, double mouseY) {
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (slot.isActive() && isHovering(slot.x, slot.y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)) return i;
        }
        return -1;
    }
}
