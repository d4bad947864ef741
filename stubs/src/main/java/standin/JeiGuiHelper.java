// Stand-in host plumbing (JEI runner): the JEI helpers handed to plugins, making blank, item and arrow drawables that paint through GuiGraphics.
package standin;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

final class JeiGuiHelper implements IGuiHelper, IJeiHelpers {
    /** JEI's recipe panel colour: a blank background shows just the panel. */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int ARROW = 0xFF6E6E6E;
    private static final int ARROW_WIDTH = 24, ARROW_HEIGHT = 17;

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new Sized(width, height) {
            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                // JEI's blank drawable paints nothing, but this one fills its area with the panel
                // grey.
                graphics.fill(x, y, x + width, y + height, PANEL);
            }
        };
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new Sized(16, 16) {
            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                graphics.renderItem(stack, x, y);
                graphics.renderItemDecorations(Minecraft.getInstance().font, stack, x, y);
            }
        };
    }

    /** A right-pointing arrow: a shaft and a triangular head, centred vertically. */
    @Override
    public IDrawable getRecipeArrow() {
        return new Sized(ARROW_WIDTH, ARROW_HEIGHT) {
            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                // JEI draws its recipe arrow from a texture sprite. This paints one from filled
                // rectangles.
                int middle = height / 2;
                int headStart = width - middle - 1;
                graphics.fill(x + 1, y + middle - 2, x + headStart, y + middle + 3, ARROW);
                for (int row = 0; row < height; row++) {
                    int reach = middle - Math.abs(row - middle);
                    graphics.fill(x + headStart, y + row, x + headStart + reach + 1, y + row + 1, ARROW);
                }
            }
        };
    }

    private abstract static class Sized implements IDrawable {
        final int width, height;

        Sized(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
