/*
 * Renders one container screen shared by several Ki machine kinds, with two pages switched by a
 * small corner button. The main page draws the Ki bar, a layout chosen by `menu.kind()`, optional
 * upgrade slots and the player inventory. The side page instead shows six face cells and two
 * toggles. The `sidePage` flag drives every render and input override. While it is set, slots are
 * hidden, keys other than Escape are swallowed, and every left click is consumed or sent to the
 * server as a button id. The screen only sends ids through the game mode's inventory-button click.
 * All values it displays are read back from the menu.
 */
package com.altarel.kicultivationmachinery.client;

import com.altarel.kicultivationmachinery.KiPowerKind;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;

public final class PowerMachineScreen extends AbstractContainerScreen<PowerMachineMenu> {
    private static final int PANEL = 0xF0151821, INNER = 0xF01D2733;
    private static final int GOLD = 0xFFE4B653, CYAN = 0xFF45E7DC, TEXT = 0xFFE4ECF4, MUTED = 0xFF9EABBA, VIOLET = 0xFFB47AF4;

    /**
     * `FACES` and `POS` are parallel arrays, so index i pairs a face with the top-left of its
     * 40x38 cell. Together they lay the faces out as an unfolded cross: Up on top, West, North and
     * East across the middle, then Down under North and South under East.
     */
    private static final Direction[] FACES = {
            Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.DOWN, Direction.SOUTH };
    private static final int[][] POS = {
            {145, 38}, {91, 84}, {145, 84}, {199, 84}, {145, 130}, {199, 130} };

    /**
     * This flag selects the side configuration page. It exists only on this screen instance and
     * starts false, so the screen always opens on the main page.
     */
    private boolean sidePage;

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While the side page is shown, every key except Escape is swallowed.
        if (sidePage && key != GLFW.GLFW_KEY_ESCAPE) return true;
        return super.keyPressed(key, scan, mods);
    }

    public PowerMachineScreen(PowerMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 326;
        imageHeight = 230;
        inventoryLabelX = 35;
        inventoryLabelY = 135;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        // The menu is told whether its slots should be shown before `super.render` draws slots and
        // handles hovering over them.
        menu.setSlotsVisible(!sidePage);
        super.render(g, mx, my, partial);
        if (!sidePage) {
            // This is the region of the outlined Ki bar at x 26, y 51, size 172x18, and hovering
            // it shows the stored and maximum Ki. No tooltip of any kind is drawn on the side
            // page.
            if (inside(mx, my, 26, 51, 172, 18)) {
                g.renderTooltip(font, Component.literal(String.format("Ki: %,d / %,d",
                        menu.storedKi(), menu.capacity())), mx, my);
            } else {
                renderTooltip(g, mx, my);
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        g.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, INNER);
        outline(g, x, y, imageWidth, imageHeight, GOLD);
        button(g, x, y);
        // The frame and the page toggle button are drawn on both pages. Everything after this
        // point belongs to the main page only.
        if (sidePage) return;

        outline(g, x + 15, y + 38, 194, 92, VIOLET);
        g.fill(x + 26, y + 51, x + 198, y + 69, 0xFF080C12);
        outline(g, x + 26, y + 51, 172, 18, CYAN);
        // This uses long arithmetic and skips the division when capacity is zero or less. For
        // example, 2,500 stored of 10,000 gives 168 * 2500 / 10000 = 42 pixels.
        int w = menu.capacity() <= 0L ? 0 : (int) (168L * menu.storedKi() / menu.capacity());
        g.fill(x + 28, y + 53, x + 28 + w, y + 67, CYAN);

        if (menu.kind() == KiPowerKind.KI_INFUSER || menu.kind() == KiPowerKind.KI_PLATE_PRESS) {
            drawSlot(g, x + 55, y + 81); drawSlot(g, x + 129, y + 81);
            g.fill(x + 86, y + 88, x + 120, y + 96, 0xFF080C12);
            // `Math.max(1, ...)` prevents division by zero when `maxProgress` is 0. With progress
            // 50 of 100, the arrow fill is 32 * 50 / 100 = 16 pixels.
            g.fill(x + 87, y + 89, x + 87 + (32 * menu.progress() / Math.max(1, menu.maxProgress())), y + 95, GOLD);
        } else if (menu.kind() == KiPowerKind.KI_FORGE) {
            drawSlot(g, x + 42, y + 81); drawSlot(g, x + 76, y + 81); drawSlot(g, x + 144, y + 81);
            g.fill(x + 103, y + 88, x + 136, y + 96, 0xFF080C12);
            int progressWidth = 31 * menu.progress() / Math.max(1, menu.maxProgress());
            g.fill(x + 104, y + 89, x + 104 + progressWidth, y + 95, GOLD);
        } else if (menu.kind() == KiPowerKind.LIQUID_KI_DYNAMO) {
            g.fill(x + 24, y + 72, x + 38, y + 116, 0xFF080C12);
            outline(g, x + 24, y + 72, 14, 44, CYAN);
            // The tank gauge fills upward from y + 113. For example, a half-full tank gives h =
            // 20, so the fill spans y + 93 to y + 113.
            int h = 40 * menu.tank() / Math.max(1, menu.tankCapacity());
            g.fill(x + 26, y + 113 - h, x + 36, y + 113, CYAN);
        } else {
            g.fill(x + 45, y + 78, x + 73, y + 106, 0xFF080C12);
            outline(g, x + 45, y + 78, 28, 28, GOLD);
            g.fill(x + 51, y + 84, x + 67, y + 100, CYAN);
        }

        // The upgrade frame and its 2x2 slot grid appear only when the menu reports upgrades. The
        // indexing matches the cultivator screen: i = 3 lands at x + 281, y + 85.
        if (menu.hasUpgrades()) {
            outline(g, x + 242, y + 38, 76, 102, GOLD);
            for (int i = 0; i < 4; i++) drawSlot(g, x + 257 + i % 2 * 24, y + 61 + i / 2 * 24);
        }

        // These are three inventory rows 18 pixels apart from y + 146, plus a hotbar at y + 204
        // (146 + 3 * 18 + 4).
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            drawSlot(g, x + 34 + c * 18, y + 146 + r * 18);
        for (int c = 0; c < 9; c++) drawSlot(g, x + 34 + c * 18, y + 204);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        if (sidePage) {
            sideLabels(g);
            return;
        }
        g.drawCenteredString(font, title, imageWidth / 2, 9, GOLD);
        g.drawCenteredString(font, fit(subtitle(), 206), 112, 23, MUTED);
        g.drawString(font, "Machine Ki", 26, 40, CYAN, false);
        // Processing kinds and the dynamo switch text on `active()`, and the siphon has fixed
        // text. Any other kind shows the vault block count only when it is above 1.
        String s = menu.kind() == KiPowerKind.KI_INFUSER || menu.kind() == KiPowerKind.KI_FORGE
                || menu.kind() == KiPowerKind.KI_PLATE_PRESS
                ? (menu.active() ? "Ki circuit active" : "Awaiting ingredients and Ki")
                : menu.kind() == KiPowerKind.LIQUID_KI_DYNAMO ? (menu.active() ? "Liquid Ki flowing" : "Awaiting Liquid Ki")
                : menu.kind() == KiPowerKind.ASTRAL_KI_SIPHON ? "Realm current captured"
                : menu.vaultBlocks() > 1 ? "Vault bank: " + menu.vaultBlocks() + " blocks" : "Ki storage";
        // `fit` trims the status to 112 pixels so it stays inside the violet frame, which starts
        // at x 15 and is 194 wide.
        g.drawString(font, fit(s, 112), 88, 108, TEXT, false);
        if (menu.kind() == KiPowerKind.KI_INFUSER || menu.kind() == KiPowerKind.KI_PLATE_PRESS) {
            g.drawCenteredString(font, "Input", 66, 72, TEXT);
            g.drawCenteredString(font, "Output", 140, 72, TEXT);
        } else if (menu.kind() == KiPowerKind.KI_FORGE) {
            g.drawCenteredString(font, "A", 53, 72, TEXT);
            g.drawCenteredString(font, "B", 87, 72, TEXT);
            g.drawCenteredString(font, "Alloy", 155, 72, TEXT);
        } else if (menu.kind() == KiPowerKind.LIQUID_KI_DYNAMO) {
            g.drawString(font, "Liquid Ki", 45, 79, CYAN, false);
            g.drawString(font, String.format("%,d Ki/t", menu.rate()), 108, 79, CYAN, false);
        } else if (!menu.kind().isStorage()) {
            g.drawString(font, String.format("%,d Ki/t", menu.rate()), 88, 82, CYAN, false);
        }
        if (menu.hasUpgrades()) {
            g.drawCenteredString(font, "UPGRADES", 280, 45, GOLD);
            g.drawCenteredString(font, "x" + String.format("%.1f", menu.speedMultiplier()), 280, 112, CYAN);
            g.drawCenteredString(font, menu.efficiencyPercent() + "% less", 280, 125, 0xFF61E394);
        }
        g.drawString(font, "Inventory", 35, 135, TEXT, false);
    }

    private void sideLabels(GuiGraphics g) {
        g.drawCenteredString(font, "Side Configuration", imageWidth / 2, 11, GOLD);
        g.drawCenteredString(font, "Click a face to change its transfer mode", imageWidth / 2, 24, MUTED);
        // Each face cell is coloured by that face's current side mode, and that colour is used for
        // both its outline and its short mode label.
        for (int i = 0; i < 6; i++) {
            Direction d = FACES[i];
            MachineSavedData.SideMode m = menu.sideMode(d);
            int x = POS[i][0], y = POS[i][1];
            g.fill(x, y, x + 40, y + 38, 0xFF101722);
            outline(g, x, y, 40, 38, color(m));
            g.drawCenteredString(font, name(d), x + 20, y + 7, TEXT);
            g.drawCenteredString(font, shortName(m), x + 20, y + 22, color(m));
        }
        // These toggles sit at the same rectangles that `mouseClicked` tests for ids 60 and 61.
        toggle(g, 65, 184, "Auto Input", menu.autoInput());
        toggle(g, 173, 184, "Auto Output", menu.autoOutput());
    }

    private void toggle(GuiGraphics g, int x, int y, String s, boolean on) {
        int c = on ? 0xFF55D66B : 0xFFFF5353;
        g.fill(x, y, x + 88, y + 22, 0xFF101722);
        outline(g, x, y, 88, 22, c);
        g.drawCenteredString(font, s, x + 44, y + 4, TEXT);
        g.drawCenteredString(font, on ? "ENABLED" : "DISABLED", x + 44, y + 13, c);
    }

    /**
     * The glyph shows "#" on the main page and "<" on the side page. Its 18x18 rectangle at 299, 8
     * is the one `mouseClicked` checks first.
     */
    private void button(GuiGraphics g, int x, int y) {
        g.fill(x + 299, y + 8, x + 317, y + 26, 0xFF101722);
        outline(g, x + 299, y + 8, 18, 18, CYAN);
        g.drawCenteredString(font, sidePage ? "<" : "#", x + 308, y + 13, TEXT);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // Only the left button toggles the page. This test runs before the page-specific handling,
        // so the toggle works on both pages.
        if (b == 0 && inside(mx, my, 299, 8, 18, 18)) {
            sidePage = !sidePage;
            return true;
        }
        if (sidePage && b == 0) {
            for (int i = 0; i < 6; i++) if (inside(mx, my, POS[i][0], POS[i][1], 40, 38)) {
                // The id is 40 plus the `Direction` ordinal (Down 0, Up 1, North 2, South 3, West
                // 4, East 5), not the cell index. For example, the West cell at index 1 sends 44.
                click(40 + FACES[i].ordinal());
                return true;
            }
            if (inside(mx, my, 65, 184, 88, 22)) {
                click(60);
                return true;
            }
            if (inside(mx, my, 173, 184, 88, 22)) {
                click(61);
                return true;
            }
            // A left click anywhere else on the side page is consumed, so it can never reach slot
            // handling.
            return true;
        }
        // Other mouse buttons are also swallowed while the side page is open.
        if (sidePage) return true;
        return super.mouseClicked(mx, my, b);
    }

    @Override
    protected void renderSlot(GuiGraphics g, Slot slot) {
        // Slots are skipped entirely while the side page covers them.
        if (!sidePage) super.renderSlot(g, slot);
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * This converts screen coordinates to panel-local ones and tests a half-open box. A point
     * exactly at x + w or y + h falls outside.
     */
    private boolean inside(double mx, double my, int x, int y, int w, int h) {
        double localX = mx - leftPos, localY = my - topPos;
        return localX >= x && localX < x + w && localY >= y && localY < y + h;
    }

    private String subtitle() {
        return switch (menu.kind()) {
            case KI_INFUSER -> "Infuse a single metal with circulating Ki";
            case KI_FORGE -> "Fuse Ki Iron and Ki Gold into one alloy";
            case KI_PLATE_PRESS -> "Compress one ingot into one matching modded plate";
            case LIQUID_KI_DYNAMO -> "Convert Liquid Ki into machine power";
            case ASTRAL_KI_SIPHON -> "Draw ambient Ki from the current realm";
            case LESSER_KI_VAULT, GREATER_KI_VAULT, SUPREME_KI_VAULT, MERIDIAN_RESERVOIR ->
                    "Store the pulse of an entire formation";
            default -> "";
        };
    }

    /**
     * The loop drops one character at a time until the text plus an ellipsis fits in w pixels, but
     * never trims below one character. A single character that still does not fit is returned with
     * the ellipsis anyway.
     */
    private String fit(String s, int w) {
        if (font.width(s) <= w) return s;
        while (s.length() > 1 && font.width(s + "…") > w) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    private static String name(Direction d) {
        // This capitalises the first letter of the lowercase direction name, so "north" becomes
        // "North".
        String s = d.getName();
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * This switch has no default branch, so it covers each of the four side modes explicitly.
     */
    private static String shortName(MachineSavedData.SideMode m) {
        return switch (m) { case OFF -> "OFF"; case INPUT -> "IN"; case OUTPUT -> "OUT"; case BOTH -> "BOTH"; };
    }

    /**
     * Off is grey, Input is green, Output is orange and Both is cyan. The same colours are used
     * for the cell outline and its label.
     */
    private static int color(MachineSavedData.SideMode m) {
        return switch (m) {
            case OFF -> 0xFF657184; case INPUT -> 0xFF55D66B;
            case OUTPUT -> 0xFFFFA552; case BOTH -> 0xFF45E7DC;
        };
    }

    private static void drawSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 20, y + 20, 0xFF080C12);
        outline(g, x, y, 20, 20, 0xFF657184);
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // Drags and releases are consumed while the side page is open, so no slot drag can start
        // or finish behind it.
        return sidePage || super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        return sidePage || super.mouseReleased(x, y, button);
    }
}
