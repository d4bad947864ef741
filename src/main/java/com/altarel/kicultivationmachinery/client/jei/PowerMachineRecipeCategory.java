/*
 * Shared JEI page for the three Ki-powered machines, one instance per recipe type, with title and
 * icon supplied by the plugin. setRecipe lays out one or two input slots and an output slot along
 * y 24. draw puts the arrow between them and a header with the machine Ki cost and process time.
 */
package com.altarel.kicultivationmachinery.client.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class PowerMachineRecipeCategory implements IRecipeCategory<PowerMachineJeiRecipe> {
    /**
     * The header is centered at x 83, half of WIDTH.
     */
    private static final int WIDTH = 166;
    private static final int HEIGHT = 58;

    private final RecipeType<PowerMachineJeiRecipe> recipeType;
    private final Component title;
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;

    public PowerMachineRecipeCategory(IGuiHelper guiHelper, RecipeType<PowerMachineJeiRecipe> recipeType,
                                      String title, ItemStack machine) {
        this.recipeType = recipeType;
        this.title = Component.literal(title);
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(machine);
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<PowerMachineJeiRecipe> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, PowerMachineJeiRecipe recipe, IFocusGroup focuses) {
        // With one input the slot moves from x 13 to x 31, nearer the arrow; with two, the second
        // sits at x 49, 36 pixels right of the first. Emptiness of secondInput is the only switch.
        int firstX = recipe.secondInput().isEmpty() ? 31 : 13;
        builder.addSlot(RecipeIngredientRole.INPUT, firstX, 24)
                .setStandardSlotBackground()
                .addItemStack(recipe.firstInput());
        if (!recipe.secondInput().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 49, 24)
                    .setStandardSlotBackground()
                    .addItemStack(recipe.secondInput());
        }
        // The output slot stays at x 136 whatever the input count.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 136, 24)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(PowerMachineJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        arrow.draw(graphics, 94, 24);
        // Ticks are divided by 20.0 to give seconds: 200 gives 10.0 and 300 gives 15.0. Machine Ki
        // uses locale digit grouping, so 150000 shows as 150,000.
        graphics.drawCenteredString(Minecraft.getInstance().font,
                Component.literal(String.format("%,d Machine Ki - %.1f seconds",
                        recipe.machineKi(), recipe.ticks() / 20.0)), 83, 5, 0x55E7EA);
    }

    @Override
    public ResourceLocation getRegistryName(PowerMachineJeiRecipe recipe) {
        // Ids come from the plugin's names or from PlatePressRecipes entries.
        return recipe.id();
    }

}
