/*
 * Six catalyst tiers, each holding a parsed item id, a display name, a color, a Ki cost and a
 * process time, with from() mapping an item stack back to its tier by registry key. Further down
 * the list the cost and time fall, from Gray at 1000 and 200 to Gold at 500 and 20.
 */
package com.altarel.kicultivationmachinery;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public enum AgingCatalystTier {
    GRAY("kubejs:aging_catalyst_gray", "Gray", 0xffa8b0ba, 1000, 200),
    GREEN("kubejs:aging_catalyst_green", "Green", 0xff55d66b, 900, 160),
    BLUE("kubejs:aging_catalyst_blue", "Blue", 0xff4fa7ff, 800, 120),
    PURPLE("kubejs:aging_catalyst_purple", "Purple", 0xffb56cff, 700, 80),
    RED("kubejs:aging_catalyst_red", "Red", 0xffff5353, 600, 40),
    GOLD("kubejs:aging_catalyst_gold", "Gold", 0xffffd45a, 500, 20);

    private final ResourceLocation itemId;
    private final String displayName;
    private final int color;
    private final int kiCost;
    private final int processTime;

    AgingCatalystTier(String itemId, String displayName, int color, int kiCost, int processTime) {
        // The id is parsed once, when the enum is built, so a malformed id string fails at class
        // initialization rather than at lookup.
        this.itemId = ResourceLocation.parse(itemId);
        this.displayName = displayName;
        this.color = color;
        this.kiCost = kiCost;
        this.processTime = processTime;
    }

    public ResourceLocation itemId() {
        return itemId;
    }

    public String displayName() {
        return displayName;
    }

    public int color() {
        return color;
    }

    public int kiCost() {
        return kiCost;
    }

    public int processTime() {
        return processTime;
    }

    /**
     * Returns null for an empty stack and for any item whose registry key matches no tier, so
     * callers must null-check. The scan goes in declaration order and stops at the first match.
     */
    public static AgingCatalystTier from(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (var tier : values()) {
            if (tier.itemId.equals(id)) {
                return tier;
            }
        }
        return null;
    }
}
