/*
 * Display record for Ki-powered machines; secondInput is ItemStack.EMPTY for one-ingredient
 * recipes.
 */
package com.altarel.kicultivationmachinery.client.jei;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record PowerMachineJeiRecipe(ResourceLocation id, ItemStack firstInput, ItemStack secondInput,
                                    ItemStack output, int machineKi, int ticks) {
}
