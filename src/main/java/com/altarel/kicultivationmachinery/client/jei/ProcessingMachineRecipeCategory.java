/*
 * Shared JEI page for the machines that run on Liquid Ki, built once per recipe type. setRecipe
 * lays out, along y 24, an input item, an optional catalyst, a Liquid Ki fluid slot and the
 * output. draw adds the arrow and a header with fluid cost and time. A note under the slots
 * appears only when a catalyst is present. The fluid is looked up by id in the built-in fluid
 * registry each time a recipe is laid out.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ProcessingMachineRecipeCategory implements IRecipeCategory<ProcessingMachineJeiRecipe> {
    private static final int WIDTH = 166;
    /**
     * Taller than the power page to leave room for the catalyst note drawn at y 56.
     */
    private static final int HEIGHT = 68;
    /**
     * Id of the fluid shown in the Liquid Ki slot.
     */
    private static final ResourceLocation LIQUID_KI = ResourceLocation.parse("kubejs:liquid_ki");

    private final RecipeType<ProcessingMachineJeiRecipe> recipeType;
    private final Component title;
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;

    public ProcessingMachineRecipeCategory(IGuiHelper guiHelper, RecipeType<ProcessingMachineJeiRecipe> recipeType,
                                           String title, ItemStack machine) {
        this.recipeType = recipeType;
        this.title = Component.literal(title);
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(machine);
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<ProcessingMachineJeiRecipe> getRecipeType() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, ProcessingMachineJeiRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 12, 24)
                .setStandardSlotBackground()
                .addItemStack(recipe.input());
        // The catalyst slot appears only when the recipe names one; without it the gap at x 39
        // stays empty and the other slots do not shift.
        if (!recipe.catalyst().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.CATALYST, 39, 24)
                    .setStandardSlotBackground()
                    .addItemStack(recipe.catalyst());
        }
        // The fluid renderer uses a 1,000 mB capacity with the capacity display off, sized 16x16
        // to match the item slots.
        builder.addSlot(RecipeIngredientRole.INPUT, 66, 24)
                .setStandardSlotBackground()
                .setFluidRenderer(1_000L, false, 16, 16)
                .addFluidStack(BuiltInRegistries.FLUID.get(LIQUID_KI), recipe.liquidKi());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 136, 24)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(ProcessingMachineJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        arrow.draw(graphics, 101, 24);
        // Same tick-to-seconds rule as the power page, so 100 ticks would show as 5.0 seconds.
        graphics.drawCenteredString(Minecraft.getInstance().font,
                Component.literal(String.format("%,d mB Liquid Ki - %.1f seconds",
                        recipe.liquidKi(), recipe.ticks() / 20.0)), 83, 5, 0x55E7EA);
        // The note uses the same emptiness test as the catalyst slot, so the two always appear
        // together.
        if (!recipe.catalyst().isEmpty()) {
            graphics.drawCenteredString(Minecraft.getInstance().font,
                    Component.literal("Catalyst is not consumed"), 83, 56, 0xAF70FF);
        }
    }

    @Override
    public ResourceLocation getRegistryName(ProcessingMachineJeiRecipe recipe) {
        return recipe.id();
    }

}
