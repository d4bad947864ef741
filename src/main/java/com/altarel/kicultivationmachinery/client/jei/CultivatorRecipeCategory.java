/*
 * Draws the Ki Crystal Cultivator page in JEI. These recipes have no input item: setRecipe places
 * the cultivator as a catalyst slot on the left and the crystal output on the right. draw then
 * adds the arrow between them, the Ki cost above and an instruction line below. The cultivator
 * stack passed in by the plugin serves as both the icon and the catalyst slot.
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

public final class CultivatorRecipeCategory implements IRecipeCategory<CultivatorJeiRecipe> {
    /**
     * Text is centered at x 72, half of WIDTH, so changing the width means moving those centers
     * too.
     */
    private static final int WIDTH = 144;
    private static final int HEIGHT = 58;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;
    private final ItemStack cultivator;

    public CultivatorRecipeCategory(IGuiHelper guiHelper, ItemStack cultivator) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(cultivator);
        this.arrow = guiHelper.getRecipeArrow();
        this.cultivator = cultivator;
    }

    @Override
    public RecipeType<CultivatorJeiRecipe> getRecipeType() {
        return CultivatorJeiPlugin.RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.literal("Ki Crystal Cultivator");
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
    public void setRecipe(IRecipeLayoutBuilder builder, CultivatorJeiRecipe recipe, IFocusGroup focuses) {
        // The CATALYST role marks the cultivator as the machine rather than an input; both slots
        // sit at y 21 so they line up with the arrow.
        builder.addSlot(RecipeIngredientRole.CATALYST, 18, 21)
                .setStandardSlotBackground()
                .addItemStack(cultivator);
        builder.addSlot(RecipeIngredientRole.OUTPUT, 108, 21)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(CultivatorJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        arrow.draw(graphics, 53, 21);
        // %,d groups digits by the default locale, so 16000 renders as "16,000 Ki" in an English
        // locale.
        graphics.drawCenteredString(Minecraft.getInstance().font,
                Component.literal(String.format("%,d Ki", recipe.kiCost())), 72, 5, 0x66E5FF);
        graphics.drawCenteredString(Minecraft.getInstance().font,
                Component.literal("Stand on the enabled Cultivator"), 72, 45, 0xA0A0A0);
    }

    @Override
    public ResourceLocation getRegistryName(CultivatorJeiRecipe recipe) {
        // JEI identifies each recipe by this id, and the plugin builds a distinct one per tier.
        return recipe.id();
    }

}
