/*
 * Draws the cultivator's container screen: a framed panel with three crystal-tier buttons, a power
 * toggle, a redstone-mode button, a Ki buffer bar, a 2x2 upgrade area and the player inventory.
 * Each button sends a numeric id to the server through the game mode's inventory-button click and
 * never changes state itself. Button labels and enabled flags are re-read from the menu in
 * `updateButtons`, on `init` and again on every container tick. As a result, the screen only
 * mirrors what the synced menu reports. The tooltip, the tier highlight and the bar width all come
 * from the same menu getters at render time.
 */
package com.altarel.kicultivationmachinery.client;

import com.altarel.kicultivationmachinery.CultivatorSavedData;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CultivatorScreen extends AbstractContainerScreen<CultivatorMenu> {
    private static final int PANEL = 0xEE10141D, INNER = 0xEE1B2431;
    private static final int GOLD = 0xFFE0B85C, CYAN = 0xFF55E7EA, VIOLET = 0xFFAF70FF, GREEN = 0xFF61E394, RED = 0xFFFF6B72;
    private Button lesserButton;
    private Button greaterButton;
    private Button supremeButton;
    private Button powerButton;
    private Button redstoneButton;

    public CultivatorScreen(CultivatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These dimensions must be set before `init` runs, because `AbstractContainerScreen.init`
        // centres `leftPos` and `topPos` from `imageWidth` and `imageHeight`, and every button and
        // fill below is placed relative to them.
        this.imageWidth = 326;
        this.imageHeight = 279;
        this.inventoryLabelX = 64;
        this.inventoryLabelY = 184;
    }

    @Override
    protected void init() {
        super.init();
        int left = leftPos, top = topPos;
        // Tier buttons send ids 0, 1 and 2, which match the `selectedTier` values tested in
        // `updateButtons` and `renderBg`. The power button sends 10 and the redstone button sends
        // 20.
        lesserButton = addRenderableWidget(createButton(left + 18, top + 57, 62, 28, 0));
        greaterButton = addRenderableWidget(createButton(left + 87, top + 57, 62, 28, 1));
        supremeButton = addRenderableWidget(createButton(left + 156, top + 57, 62, 28, 2));
        powerButton = addRenderableWidget(createButton(left + 18, top + 117, 96, 24, 10));
        redstoneButton = addRenderableWidget(createButton(left + 122, top + 117, 96, 24, 20));
        updateButtons();
    }

    private Button createButton(int x, int y, int width, int height, int id) {
        // The message starts empty and is filled in by `updateButtons`. The captured id is the
        // only thing that tells the buttons apart when clicked.
        return Button.builder(Component.empty(), button -> {
            // Clicks are dropped if no client game mode exists, for example before a level is
            // joined.
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
            }
        }).bounds(x, y, width, height).build();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Calling this every tick keeps the labels and the active flags in step with menu data
        // that may change on the server while the screen is open.
        updateButtons();
    }

    private void updateButtons() {
        // `containerTick` can fire before `init` has built the buttons, so this checks one of them
        // and returns until they exist.
        if (lesserButton == null) {
            return;
        }
        lesserButton.setMessage(Component.literal("Lesser"));
        greaterButton.setMessage(Component.literal("Greater"));
        supremeButton.setMessage(Component.literal("Supreme"));
        // The currently selected tier's button is disabled, so clicking only ever requests a
        // different tier.
        lesserButton.active = menu.selectedTier() != 0;
        greaterButton.active = menu.selectedTier() != 1;
        supremeButton.active = menu.selectedTier() != 2;
        powerButton.setMessage(Component.literal(menu.enabled() ? "Machine: ON" : "Machine: OFF"));
        redstoneButton.setMessage(Component.literal("Signal: " + redstoneName(menu.redstoneMode())));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // This is the same panel-relative rectangle as the dark bar background filled in
        // `renderBg` (x 17 to 219, y 156 to 166). Hovering the bar shows the exact Ki count
        // instead of a slot tooltip.
        if (isHovering(17, 156, 202, 10, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.literal(String.format("Ki: %,d / %,d", menu.buffer(), CultivatorSavedData.BUFFER_CAPACITY)), mouseX, mouseY);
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

        outline(graphics, x + 9, y + 38, 218, 58, CYAN);
        outline(graphics, x + 9, y + 104, 218, 47, VIOLET);
        outline(graphics, x + 242, y + 38, 76, 102, GOLD);
        // `i % 2` picks the column and `i / 2` picks the row. For example, i = 3 gives x + 281, y
        // + 85, the lower-right cell of the 2x2 upgrade grid.
        for (int i = 0; i < 4; i++) {
            drawSlot(graphics, x + 257 + i % 2 * 24, y + 61 + i / 2 * 24);
        }

        // Each of these x offsets is 3 pixels left of its tier button (18, 87, 156). Any
        // `selectedTier` outside 1 and 2 falls back to the Lesser position.
        int tierX = switch (menu.selectedTier()) {
            case 1 -> x + 84;
            case 2 -> x + 153;
            default -> x + 15;
        };
        int tierColor = switch (menu.selectedTier()) {
            case 1 -> VIOLET;
            case 2 -> GOLD;
            default -> CYAN;
        };
        // A 68x34 outline at y + 54 leaves a 3-pixel margin around the 62x28 button at y + 57.
        outline(graphics, tierX, y + 54, 68, 34, tierColor);
        graphics.fill(x + 17, y + 156, x + 219, y + 166, 0xFF081018);
        // This scales the buffer into the 200-pixel inner bar. For example, a buffer at half of
        // `BUFFER_CAPACITY` gives 200 * 0.5 = 100 pixels.
        int bufferWidth = 200 * menu.buffer() / CultivatorSavedData.BUFFER_CAPACITY;
        // The fill turns gold once the buffer reaches or passes capacity, and is cyan otherwise.
        graphics.fill(x + 18, y + 157, x + 18 + bufferWidth, y + 165, menu.buffer() >= CultivatorSavedData.BUFFER_CAPACITY ? GOLD : CYAN);

        // These draw the three main inventory rows, spaced 18 pixels apart starting at y + 194.
        // The hotbar row at y + 252 is 4 pixels below the third row (194 + 3 * 18 = 248).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, x + 63 + column * 18, y + 194 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, x + 63 + column * 18, y + 252);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner, because the container
        // screen translates the pose by `leftPos` and `topPos` before calling `renderLabels`.
        graphics.drawCenteredString(font, title, 118, 12, GOLD);
        graphics.drawCenteredString(font, "Stand on the altar and choose a crystal tier", 118, 27, 0xFFB9C7D8);

        graphics.drawCenteredString(font, "1,000 Ki", 49, 89, CYAN);
        graphics.drawCenteredString(font, "4,000 Ki", 118, 89, VIOLET);
        graphics.drawCenteredString(font, "16,000 Ki", 187, 89, GOLD);

        graphics.drawString(font, "Buffer: " + String.format("%,d", menu.buffer()) + " / "
                + String.format("%,d", CultivatorSavedData.BUFFER_CAPACITY) + " Ki", 17, 145, 0xFFE3EAF3, false);
        graphics.drawString(font, menu.enabled() ? "Absorbing up to 250 Ki/s while occupied" : "Cultivation circuit disabled",
                17, 170, menu.enabled() ? GREEN : RED, false);

        graphics.drawCenteredString(font, "UPGRADES", 280, 45, GOLD);
        graphics.drawCenteredString(font, "x" + String.format("%.1f", menu.speedMultiplier()), 280, 112, CYAN);
        graphics.drawCenteredString(font, menu.efficiencyPercent() + "% less", 280, 125, GREEN);
        graphics.drawString(font, "Inventory", 64, 184, 0xFFE3EAF3, false);
    }

    /**
     * Mode 1 maps to HIGH and mode 2 to LOW. Every other value, including 0 and unknown modes,
     * shows as IGNORED.
     */
    private static String redstoneName(int mode) {
        return switch (mode) {
            case 1 -> "HIGH";
            case 2 -> "LOW";
            default -> "IGNORED";
        };
    }

    /**
     * This draws four 1-pixel fills along the inside edges of the rectangle, so the border never
     * extends past x + width or y + height.
     */
    private static void outline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Each slot is a dark 20x20 square with a grey 1-pixel border, drawn by the same `outline`
     * helper.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 20, y + 20, 0xFF080C12);
        outline(graphics, x, y, 20, 20, 0xFF657184);
    }
}
