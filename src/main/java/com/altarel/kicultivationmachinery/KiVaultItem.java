/*
 * Item form of a vault block, limited to a stack size of 1. It reads the StoredKi integer from its
 * custom data and shows that amount against the kind's capacity in the tooltip.
 */
package com.altarel.kicultivationmachinery;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public final class KiVaultItem extends BlockItem {
    private final KiPowerKind kind;
    public KiVaultItem(Block block, KiPowerKind kind) { super(block, new Properties().stacksTo(1)); this.kind = kind; }
    public static int stored(ItemStack stack) {
        // A missing custom-data component or missing key reads as 0, and a negative value is
        // clamped to 0.
        return Math.max(0, stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("StoredKi"));
    }
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Shows both numbers with grouping separators, for example "1,500 / 4,000,000 Ki" for a
        // lesser vault.
        tooltip.add(Component.literal(String.format("%,d / %,d Ki", stored(stack), kind.capacity())));
        tooltip.add(Component.literal("Physical Ki storage. Connect through cables or crystal interfaces."));
        tooltip.add(Component.literal("Retains stored Ki when mined with the correct pickaxe."));
    }
}
