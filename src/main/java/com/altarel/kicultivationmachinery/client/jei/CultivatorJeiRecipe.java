/*
 * Display-only record for a cultivator recipe: id, produced item and Ki cost.
 */
package com.altarel.kicultivationmachinery.client.jei;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record CultivatorJeiRecipe(ResourceLocation id, ItemStack output, int kiCost) {
}
