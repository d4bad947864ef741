/*
 * Single-stack upgrade item with a type and a tier clamped to 1..3. speedMultiplier and
 * kiMultiplier return a real factor only for their own type and 1.0 otherwise, and the tooltip
 * builds its text from those factors.
 */
package com.altarel.kicultivationmachinery;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class MachineUpgradeItem extends Item {
    public enum Type { SPEED, EFFICIENCY }

    private final Type type;
    private final int tier;

    public MachineUpgradeItem(Properties properties, Type type, int tier) {
        super(properties.stacksTo(1));
        this.type = type;
        // Tier 0 becomes 1 and tier 5 becomes 3, so the switch default below always means tier 3.
        this.tier = Math.clamp(tier, 1, 3);
    }

    public Type type() { return type; }
    public int tier() { return tier; }

    public double speedMultiplier() {
        if (type != Type.SPEED) return 1.0;
        return switch (tier) {
            case 1 -> 1.5;
            case 2 -> 2.5;
            default -> 4.0;
        };
    }

    public double kiMultiplier() {
        if (type != Type.EFFICIENCY) return 1.0;
        return switch (tier) {
            case 1 -> 0.85;
            case 2 -> 0.70;
            default -> 0.50;
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (type == Type.SPEED) {
            // Formats to one decimal, e.g. tier 2 shows "x2.5".
            tooltip.add(Component.literal("Strongest installed speed tier applies: x"
                    + String.format("%.1f", speedMultiplier())).withStyle(ChatFormatting.AQUA));
        } else {
            // Converts the factor to a percentage, e.g. tier 2 gives round((1.0 - 0.70) * 100) =
            // 30, shown as "30% less Ki"; rounding absorbs the floating-point error.
            tooltip.add(Component.literal("Strongest installed efficiency tier applies: "
                    + Math.round((1.0 - kiMultiplier()) * 100.0) + "% less Ki")
                    .withStyle(ChatFormatting.GREEN));
        }
        tooltip.add(Component.literal("Install manually in one of four machine upgrade slots.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
