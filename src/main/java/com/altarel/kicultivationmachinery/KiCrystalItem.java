/*
 * An item that shows a fixed description, given at construction, as an extra tooltip line below
 * whatever the base item tooltip adds.
 */
package com.altarel.kicultivationmachinery;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class KiCrystalItem extends Item {
    private final String description;

    public KiCrystalItem(Properties properties, String description) { super(properties); this.description = description; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Component.literal shows the text as is, without any translation lookup.
        tooltip.add(Component.literal(description));
    }
}
