// Stand-in for JEI's IRecipeSlotBuilder: fills one recipe slot with item or fluid ingredients and picks how it looks.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount);

    /** Fluids in this slot are drawn as a gauge of the given size filled by amount / capacity. */
    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);

    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setOutputSlotBackground();
}
