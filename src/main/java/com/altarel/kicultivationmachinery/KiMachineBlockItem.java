/*
 * A block item that places the given block and adds one tooltip line holding the description
 * passed to its constructor, after the base tooltip lines.
 */
package com.altarel.kicultivationmachinery;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public final class KiMachineBlockItem extends BlockItem {
    private final String description;

    public KiMachineBlockItem(Block block, Properties properties, String description) { super(block, properties); this.description = description; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The description is added last, so it sits below any lines the base class appended.
        tooltip.add(Component.literal(description));
    }
}
