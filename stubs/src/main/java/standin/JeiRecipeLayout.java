// Stand-in host plumbing (JEI runner): a recording recipe layout; keeps each slot a category adds (role, position, items, fluids, looks) and paints them.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class JeiRecipeLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
    public enum Background { NONE, STANDARD, OUTPUT }

    private static final int SLOT_FACE = 0xFF8B8B8B, SLOT_DARK = 0xFF373737, SLOT_LIGHT = 0xFFFFFFFF;
    private static final int GAUGE_MARK = 0xFF202020;

    private final List<Slot> slots = new ArrayList<>();

    @Override
    public Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    public List<Slot> slots() {
        return Collections.unmodifiableList(slots);
    }

    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.role == role).toList();
    }

    void paintBackgrounds(GuiGraphics graphics) {
        for (Slot slot : slots) {
            // JEI draws its slot backgrounds from texture sprites. Here they are bevelled squares
            // of 18 pixels, or 26 for output slots, each placed one or five pixels outside the
            // slot.
            if (slot.background == Background.STANDARD) frame(graphics, slot.x - 1, slot.y - 1, 18);
            else if (slot.background == Background.OUTPUT) frame(graphics, slot.x - 5, slot.y - 5, 26);
        }
    }

    /** The first ingredient of each slot (JEI would cycle through them): an item icon or a fluid gauge. */
    void paintContents(GuiGraphics graphics) {
        for (Slot slot : slots) {
            if (!slot.items.isEmpty()) {
                ItemStack stack = slot.items.get(0);
                graphics.renderItem(stack, slot.x, slot.y);
                graphics.renderItemDecorations(Minecraft.getInstance().font, stack, slot.x, slot.y);
            } else if (!slot.fluids.isEmpty()) {
                slot.paintGauge(graphics, slot.fluids.get(0));
            }
        }
    }

    private static void frame(GuiGraphics graphics, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, SLOT_FACE);
        graphics.fill(x, y, x + size - 1, y + 1, SLOT_DARK);
        graphics.fill(x, y, x + 1, y + size - 1, SLOT_DARK);
        graphics.fill(x + 1, y + size - 1, x + size, y + size, SLOT_LIGHT);
        graphics.fill(x + size - 1, y + 1, x + size, y + size, SLOT_LIGHT);
    }

    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x, y;
        private final List<ItemStack> items = new ArrayList<>();
        private final List<FluidStack> fluids = new ArrayList<>();
        private Background background = Background.NONE;
        /** Zero until a fluid renderer is set: the fluid then fills the whole 16x16 slot. */
        private long fluidCapacity;
        private boolean showCapacity;
        private int gaugeWidth = 16, gaugeHeight = 16;

        private Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> items() {
            return Collections.unmodifiableList(items);
        }

        public List<FluidStack> fluids() {
            return Collections.unmodifiableList(fluids);
        }

        @Override
        public Slot addItemStack(ItemStack stack) {
            items.add(stack);
            return this;
        }

        @Override
        public Slot addFluidStack(Fluid fluid, long amount) {
            // JEI accepts a long amount, but here an amount outside the int range throws
            // ArithmeticException when the stack is built.
            fluids.add(new FluidStack(fluid, Math.toIntExact(amount)));
            return this;
        }

        @Override
        public Slot setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            this.fluidCapacity = capacity;
            this.showCapacity = showCapacity;
            this.gaugeWidth = width;
            this.gaugeHeight = height;
            return this;
        }

        @Override
        public Slot setStandardSlotBackground() {
            background = Background.STANDARD;
            return this;
        }

        @Override
        public Slot setOutputSlotBackground() {
            background = Background.OUTPUT;
            return this;
        }

        /** Filled from the bottom by amount / capacity (rounded up, at most full), coloured from the fluid's id. */
        private void paintGauge(GuiGraphics graphics, FluidStack fluid) {
            int filled = fluidCapacity <= 0 ? gaugeHeight
                    : (int) Math.min(gaugeHeight, (gaugeHeight * (long) fluid.getAmount() + fluidCapacity - 1) / fluidCapacity);
            // The gauge is a flat block whose colour is picked from the fluid id's hash. JEI
            // instead tiles the fluid's own texture and tint.
            int color = ClientIcons.idColor(BuiltInRegistries.FLUID.getKey(fluid.getFluid()));
            graphics.fill(x, y + gaugeHeight - filled, x + gaugeWidth, y + gaugeHeight, color);
            if (showCapacity) {
                for (int quarter = 1; quarter < 4; quarter++) {
                    int markY = y + gaugeHeight - gaugeHeight * quarter / 4;
                    graphics.fill(x, markY, x + gaugeWidth / 3, markY + 1, GAUGE_MARK);
                }
            }
        }
    }
}
