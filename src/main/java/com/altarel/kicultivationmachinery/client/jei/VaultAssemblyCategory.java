/*
 * Shows in the JEI recipe viewer how vault blocks of one tier combine into a cube-shaped bank.
 * Each Assembly pairs a tier with an edge length. setRecipe lays out a slot holding the full block
 * count, a matching output slot and one display-only slot per block, grouped by layer. draw then
 * adds the bank's dimensions, its total capacity and the placement rules as text.
 */
package com.altarel.kicultivationmachinery.client.jei;

import com.altarel.kicultivationmachinery.KiPowerKind;
import com.altarel.kicultivationmachinery.ModContent;

import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class VaultAssemblyCategory implements IRecipeCategory<VaultAssemblyCategory.Assembly> {
	public record Assembly(KiPowerKind tier, int size) {
		/**
		 * Looks up the block item whose registry path is the tier's enum name in lower case, under
		 * this mod's namespace.
		 */
		public ItemStack stack(int count) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", tier.name().toLowerCase(Locale.ROOT))), count); }
		/**
		 * Edge length cubed: size 2 needs 8 vaults and size 3 needs 27.
		 */
		public int count() { return size * size * size; }
	}

	/**
	 * getRecipeType returns this, which is how JEI pairs Assembly recipes with this category.
	 */
	public static final RecipeType<Assembly> TYPE = RecipeType.create("ki_cultivation_machinery", "ki_vault_assembly", Assembly.class);
	private final IDrawable background;
	private final IDrawable icon;

	public VaultAssemblyCategory(IGuiHelper gui) {
		// Blank 250 by 168 canvas; every visual comes from the slots and the text drawn in draw.
		background = gui.createBlankDrawable(250, 168);
		icon = gui.createDrawableItemStack(new ItemStack(ModContent.GREATER_KI_VAULT.get()));
	}

	@Override public RecipeType<Assembly> getRecipeType() { return TYPE; }
	@Override public Component getTitle() { return Component.literal("Ki Vault Assembly"); }
	@Override public IDrawable getBackground() { return background; }
	@Override public IDrawable getIcon() { return icon; }

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, Assembly recipe, IFocusGroup focuses) {
		builder.addSlot(RecipeIngredientRole.INPUT, 6, 112).setStandardSlotBackground().addItemStack(recipe.stack(recipe.count()));
		builder.addSlot(RecipeIngredientRole.OUTPUT, 225, 5).addItemStack(recipe.stack(recipe.count()));
		// Layers sit side by side 80 pixels apart, each a size-by-size grid of 18-pixel slots. For
		// size 3 the last slot of the third layer starts at x = 10 + 160 + 36 = 206, which stays
		// inside the 250-pixel width.
		for (int layer = 0; layer < recipe.size(); layer++) for (int z = 0; z < recipe.size(); z++) for (int x = 0; x < recipe.size(); x++)
			builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 10 + layer * 80 + x * 18, 40 + z * 18).setStandardSlotBackground().addItemStack(recipe.stack(1));
	}

	@Override
	public void draw(Assembly recipe, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
		Font font = Minecraft.getInstance().font;
		g.drawString(font, recipe.size() + " x " + recipe.size() + " x " + recipe.size() + " vault bank", 6, 5, 0xE4B653, false);
		// Capacity is the per-block capacity times the block count, widened to long first so that
		// a large tier capacity times 27 cannot overflow int.
		g.drawString(font, String.format("%,d Ki capacity", (long)recipe.tier().capacity() * recipe.count()), 6, 18, 0x45E7DC, false);
		for (int layer = 0; layer < recipe.size(); layer++)
			g.drawString(font, "Layer " + (layer + 1), 10 + layer * 80, 28, 0xE4ECF4, false);
		g.drawString(font, recipe.count() + " matching vaults; place in-world", 30, 116, 0xE4ECF4, false);
		g.drawString(font, "Solid same-tier cuboids: 1-3 per axis.", 6, 134, 0xE4ECF4, false);
		g.drawString(font, "No hollow spaces. Connect to any block.", 6, 146, 0xE4ECF4, false);
		g.drawString(font, "Leave a gap between separate banks.", 6, 158, 0xE4ECF4, false);
	}

	/**
	 * Tier and size together form the id, so each combination gets a distinct name, for example
	 * vault_assembly/<tier>_3 for a size-3 bank.
	 */
	@Override public ResourceLocation getRegistryName(Assembly recipe) { return ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "vault_assembly/" + recipe.tier().name().toLowerCase(Locale.ROOT) + "_" + recipe.size()); }
}
