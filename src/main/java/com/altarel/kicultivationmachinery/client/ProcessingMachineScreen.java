/*
 * Draws and handles input for a two-page container screen: a machine page with a Ki tank gauge,
 * progress arrow, slot frames, a cost line and an upgrade readout, and a side page for per-face
 * transfer modes plus global auto input and output toggles. Every render and input method reads
 * the shared sidePage flag, so hiding slots and swallowing keys, drags and clicks all follow the
 * page shown. Side-page clicks change no local state; they are sent as numbered container button
 * clicks, and modes and toggles are read back from the menu. Hit tests use offsets relative to
 * leftPos/topPos, the same offsets used for drawing.
 */
package com.altarel.kicultivationmachinery.client;

import com.altarel.kicultivationmachinery.AgingCatalystTier;
import com.altarel.kicultivationmachinery.MachineEvents;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;

public final class ProcessingMachineScreen extends AbstractContainerScreen<ProcessingMachineMenu> {
    /**
     * Colours are ARGB; the two panel fills use alpha 0xF0, so the background is slightly
     * translucent.
     */
    private static final int PANEL = 0xF0151821;
    private static final int INNER = 0xF01D2733;
    private static final int GOLD = 0xFFE4B653;
    private static final int CYAN = 0xFF45E7DC;
    private static final int VIOLET = 0xFFB47AF4;
    private static final int TEXT = 0xFFE4ECF4;
    private static final int MUTED = 0xFF9EABBA;
    /**
     * FACE_ORDER and FACE_POSITIONS are parallel arrays: position i is the local top-left of the
     * 40x38 tile for face i. This puts Up on top, West, North and East in a row, Down under North
     * and South under East.
     */
    private static final Direction[] FACE_ORDER = {
            Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.DOWN, Direction.SOUTH
    };
    private static final int[][] FACE_POSITIONS = {
            {145, 38}, {91, 84}, {145, 84}, {199, 84}, {145, 130}, {199, 130}
    };
    /**
     * True while the side configuration page is shown; only a left click on the top-right button
     * flips it.
     */
    private boolean sidePage;

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // On the side page every key but Escape is consumed, so keys that would act on hidden
        // slots do nothing, while Escape still reaches the superclass and closes the screen.
        if (sidePage && key != GLFW.GLFW_KEY_ESCAPE) return true;
        return super.keyPressed(key, scan, mods);
    }

    public ProcessingMachineScreen(ProcessingMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Wide enough for the upgrade column (x 242 to 318) and the top-right button at 299 to
        // 317.
        imageWidth = 326;
        imageHeight = 224;
        inventoryLabelX = 34;
        inventoryLabelY = 129;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // Pushed to the menu every frame before the superclass draws and hit-tests slots, so slot
        // visibility always matches the current page.
        menu.setSlotsVisible(!sidePage);
        super.render(graphics, mouseX, mouseY, partialTick);
        // The page button's tooltip is checked first and returns early, so it wins over face,
        // toggle, tank and item tooltips.
        if (inside(mouseX, mouseY, 299, 8, 18, 18)) {
            graphics.renderTooltip(font, Component.literal(sidePage ? "Back to machine" : "Configure sides"), mouseX, mouseY);
            return;
        }
        if (sidePage) {
            Direction side = hoveredFace(mouseX, mouseY);
            if (side != null) {
                MachineSavedData.SideMode mode = menu.sideMode(side);
                graphics.renderTooltip(font, Component.literal(sideName(side) + ": " + mode.label() + " (click to cycle Off / Input / Output / Both)"), mouseX, mouseY);
            } else if (inside(mouseX, mouseY, 65, 181, 88, 22)) {
                graphics.renderTooltip(font, Component.literal("Globally " + (menu.autoInput() ? "disable" : "enable") + " pipe input"), mouseX, mouseY);
            } else if (inside(mouseX, mouseY, 173, 181, 88, 22)) {
                graphics.renderTooltip(font, Component.literal("Globally " + (menu.autoOutput() ? "disable" : "enable") + " pipe output"), mouseX, mouseY);
            }
            return;
        }
        // Same rectangle as the tank outline; item tooltips show only when the mouse is not over
        // the gauge.
        if (isHovering(14, 52, 12, 55, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.literal(String.format("Liquid Ki: %,d / %,d mB", menu.tank(), MachineSavedData.TANK_CAPACITY)), mouseX, mouseY);
        } else {
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        graphics.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, INNER);
        outline(graphics, x, y, imageWidth, imageHeight, GOLD);
        drawTopRightButton(graphics, x, y);
        // On the side page only the frame and button are drawn here; renderSidePage draws the rest
        // in label space.
        if (sidePage) return;
        outline(graphics, x + 8, y + 37, 202, 84, VIOLET);
        drawSlot(graphics, x + 51, y + 58);
        // Only the ager gets a second frame, the Focus slot labelled in renderLabels.
        if (menu.kind() == ProcessingMachineMenu.Kind.AGE_ER) {
            drawSlot(graphics, x + 77, y + 58);
        }
        // The bucket frame sits under the first or second slot by kind: x 51 for the loom, 77 for
        // the ager.
        drawSlot(graphics, x + fluidX() - 1, y + 86);
        drawSlot(graphics, x + 150, y + 67);
        outline(graphics, x + 242, y + 37, 76, 103, GOLD);
        // A 2x2 grid with 24-pixel steps: indexes 0 to 3 give (257,61), (281,61), (257,85) and
        // (281,85).
        for (int index = 0; index < 4; index++) {
            drawSlot(graphics, x + 257 + (index % 2) * 24, y + 61 + (index / 2) * 24);
        }
        graphics.fill(x + 15, y + 53, x + 25, y + 106, 0xFF070B11);
        outline(graphics, x + 14, y + 52, 12, 55, CYAN);
        // Multiplying before dividing keeps integer precision; with the tank at half capacity, 51
        // * C / 2 / C rounds down to 25 pixels.
        int tankHeight = 51 * menu.tank() / MachineSavedData.TANK_CAPACITY;
        graphics.fill(x + 16, y + 105 - tankHeight, x + 24, y + 105, CYAN);
        // Dark backing for the arrow: shaft from x 105 to 137, head from x 132 to 141.
        graphics.fill(x + 105, y + 73, x + 137, y + 81, 0xFF090D13);
        graphics.fill(x + 132, y + 69, x + 141, y + 85, 0xFF090D13);
        // Math.max(1, ...) avoids dividing by zero when maxProgress is 0; progress 50 of 100 gives
        // a 15-pixel shaft.
        int progressWidth = 31 * menu.progress() / Math.max(1, menu.maxProgress());
        graphics.fill(x + 106, y + 74, x + 106 + progressWidth, y + 80, GOLD);
        // The head fills only after the shaft passes 26 pixels, so at full progress (31) it is 5
        // pixels wide.
        int headWidth = Math.max(0, progressWidth - 26);
        graphics.fill(x + 133, y + 70, x + 133 + headWidth, y + 84, GOLD);
        // Player inventory frames in 3 rows of 9 at an 18-pixel pitch; the hotbar at y 198 leaves
        // a 4-pixel gap below y 194.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, x + 33 + column * 18, y + 140 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) drawSlot(graphics, x + 33 + column * 18, y + 198);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn with the pose translated to leftPos/topPos, so the side page uses
        // coordinates relative to the panel.
        if (sidePage) {
            renderSidePage(graphics);
            return;
        }
        graphics.drawCenteredString(font, title, imageWidth / 2, 9, GOLD);
        graphics.drawCenteredString(font, menu.kind() == ProcessingMachineMenu.Kind.SPIRIT_LOOM
                ? "Weave silk with flowing Ki" : "Age rare herbs through time", 109, 22, MUTED);
        graphics.drawString(font, "Ki", 14, 41, CYAN, false);
        graphics.drawString(font, menu.kind() == ProcessingMachineMenu.Kind.AGE_ER ? "Herb" : "Input",
                menu.kind() == ProcessingMachineMenu.Kind.AGE_ER ? 48 : 45, 47, TEXT, false);
        if (menu.kind() == ProcessingMachineMenu.Kind.AGE_ER) {
            AgingCatalystTier tier = menu.catalystTier();
            graphics.drawString(font, tier == null ? "Focus" : tier.displayName(), 75, 47, tier == null ? VIOLET : tier.color(), false);
        }
        graphics.drawString(font, "Output", 143, 55, TEXT, false);
        graphics.drawString(font, "Bucket", fluidX() - 6, 108, CYAN, false);
        AgingCatalystTier tier = menu.catalystTier();
        // The loom uses a fixed cost; the ager uses its catalyst tier's cost, or 1,000 with no
        // catalyst.
        int cost = menu.kind() == ProcessingMachineMenu.Kind.SPIRIT_LOOM ? MachineEvents.LOOM_KI_COST : tier == null ? 1_000 : tier.kiCost();
        // The efficiency discount is rounded up and floored at 1: 1,000 at 25% gives 750, and 100%
        // gives 0, clamped to 1.
        cost = Math.max(1, (int) Math.ceil(cost * (1.0D - menu.efficiencyPercent() / 100.0D)));
        // Ticks become seconds at 20 per second, so maxProgress 100 shows "5.0s".
        graphics.drawString(font, String.format("%,d mB \u2022 %.1fs", cost, menu.maxProgress() / 20.0F), 101, 108, tier == null ? CYAN : tier.color(), false);
        graphics.drawCenteredString(font, "UPGRADES", 280, 45, GOLD);
        graphics.drawCenteredString(font, "x" + String.format("%.1f", menu.speedMultiplier()), 280, 112, CYAN);
        graphics.drawCenteredString(font, menu.efficiencyPercent() + "% less", 280, 125, 0xFF61E394);
        graphics.drawString(font, "Inventory", 34, 129, TEXT, false);
    }

    private void renderSidePage(GuiGraphics graphics) {
        // Repaints the panel body, border and button in local space over whatever the superclass
        // drew after renderBg.
        graphics.fill(4, 4, imageWidth - 4, imageHeight - 4, INNER);
        outline(graphics, 0, 0, imageWidth, imageHeight, GOLD);
        graphics.drawCenteredString(font, "Side Configuration", imageWidth / 2, 11, GOLD);
        graphics.drawCenteredString(font, "Click a face to change its transfer mode", imageWidth / 2, 23, MUTED);
        for (int index = 0; index < FACE_ORDER.length; index++) {
            Direction side = FACE_ORDER[index];
            MachineSavedData.SideMode mode = menu.sideMode(side);
            int x = FACE_POSITIONS[index][0];
            int y = FACE_POSITIONS[index][1];
            // The tile's border and mode text share modeColor, so the colour shows the mode.
            graphics.fill(x, y, x + 40, y + 38, 0xFF101722);
            outline(graphics, x, y, 40, 38, modeColor(mode));
            graphics.drawCenteredString(font, sideName(side), x + 20, y + 7, TEXT);
            graphics.drawCenteredString(font, modeShort(mode), x + 20, y + 22, modeColor(mode));
        }
        drawToggle(graphics, 65, 181, 88, 22, "Auto Input", menu.autoInput());
        drawToggle(graphics, 173, 181, 88, 22, "Auto Output", menu.autoOutput());
        drawTopRightButton(graphics, 0, 0);
    }

    private void drawToggle(GuiGraphics graphics, int x, int y, int width, int height, String label, boolean enabled) {
        int color = enabled ? 0xFF55D66B : 0xFFFF5353;
        graphics.fill(x, y, x + width, y + height, 0xFF101722);
        outline(graphics, x, y, width, height, color);
        graphics.drawCenteredString(font, label, x + width / 2, y + 4, TEXT);
        graphics.drawCenteredString(font, enabled ? "ENABLED" : "DISABLED", x + width / 2, y + 13, color);
    }

    private void drawTopRightButton(GuiGraphics graphics, int x, int y) {
        // Must match the hit test at (299, 8, 18, 18). The origin is leftPos/topPos from renderBg,
        // or 0,0 in label space.
        graphics.fill(x + 299, y + 8, x + 317, y + 26, 0xFF101722);
        outline(graphics, x + 299, y + 8, 18, 18, CYAN);
        if (sidePage) {
            graphics.drawCenteredString(font, "<", x + 308, y + 13, TEXT);
        } else {
            // Four 3x3 squares form the configure icon; the side page shows "<" instead.
            for (int dx = 0; dx < 2; dx++) for (int dy = 0; dy < 2; dy++) {
                graphics.fill(x + 304 + dx * 5, y + 13 + dy * 5, x + 307 + dx * 5, y + 16 + dy * 5, TEXT);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button toggles; the new page takes effect on the next frame.
        if (button == 0 && inside(mouseX, mouseY, 299, 8, 18, 18)) {
            sidePage = !sidePage;
            return true;
        }
        // Button ids: 40 + face ordinal cycles a side, 60 / 61 toggle auto input / output
        if (sidePage && button == 0 && minecraft != null && minecraft.gameMode != null) {
            // Faces are tested before the toggles; tiles and toggles do not overlap.
            Direction side = hoveredFace(mouseX, mouseY);
            if (side != null) {
                // Direction ordinals run DOWN 0 to EAST 5, so ids span 40 to 45; North (ordinal 2)
                // sends 42.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 40 + side.ordinal());
                return true;
            }
            if (inside(mouseX, mouseY, 65, 181, 88, 22)) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 60);
                return true;
            }
            if (inside(mouseX, mouseY, 173, 181, 88, 22)) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 61);
                return true;
            }
        }
        // Any other click on the side page is consumed so the hidden slots cannot be clicked.
        if (sidePage) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        // Item rendering is skipped on the side page as well, on top of the hidden slots.
        if (!sidePage) super.renderSlot(graphics, slot);
    }

    /**
     * Returns the first tile containing the point in FACE_ORDER, or null when none does.
     */
    private Direction hoveredFace(double mouseX, double mouseY) {
        for (int index = 0; index < FACE_ORDER.length; index++) {
            if (inside(mouseX, mouseY, FACE_POSITIONS[index][0], FACE_POSITIONS[index][1], 40, 38)) return FACE_ORDER[index];
        }
        return null;
    }

    /**
     * Half-open test: x + width and y + height lie outside, so neighbouring rectangles never both
     * match.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        double localX = mouseX - leftPos, localY = mouseY - topPos;
        return localX >= x && localX < x + width && localY >= y && localY < y + height;
    }

    /**
     * The bucket frame and label column: under the Input slot for the loom, under the Focus slot
     * for the ager.
     */
    private int fluidX() {
        return menu.kind() == ProcessingMachineMenu.Kind.SPIRIT_LOOM ? 52 : 78;
    }

    /**
     * No default branch, so adding a SideMode constant stops this switch expression compiling
     * until it is handled.
     */
    private static String modeShort(MachineSavedData.SideMode mode) {
        return switch (mode) {
            case OFF -> "OFF";
            case INPUT -> "IN";
            case OUTPUT -> "OUT";
            case BOTH -> "BOTH";
        };
    }

    private static int modeColor(MachineSavedData.SideMode mode) {
        return switch (mode) {
            case OFF -> 0xFF657184;
            case INPUT -> 0xFF55D66B;
            case OUTPUT -> 0xFFFFA552;
            case BOTH -> 0xFF45E7DC;
        };
    }

    /**
     * Direction names are lowercase, so "north" becomes "North".
     */
    private static String sideName(Direction side) {
        String name = side.getName();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * A 20x20 dark square with a grey 1-pixel border.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 20, y + 20, 0xFF080C12);
        outline(graphics, x, y, 20, 20, 0xFF657184);
    }

    /**
     * Four 1-pixel strips inside the rectangle's bounds; the corners are filled twice.
     */
    private static void outline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // On the side page drags are consumed, so the superclass cannot start slot dragging on
        // hidden slots.
        return sidePage || super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Releases are consumed on the side page for the same reason as drags.
        return sidePage || super.mouseReleased(x, y, button);
    }
}
