/*
 * Display record for Liquid Ki machines; catalyst may be ItemStack.EMPTY, and liquidKi is the
 * fluid amount in mB.
 */
package com.altarel.kicultivationmachinery.client.jei;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ProcessingMachineJeiRecipe(
        ResourceLocation id,
        ItemStack input,
        ItemStack catalyst,
        ItemStack liquidKiBucket,
        ItemStack output,
        int liquidKi,
        int ticks
) {
}
