// Stand-in for Minecraft's EmptyLootItem: a loot entry that, when picked, drops nothing (it only
// takes up weight in its pool).
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class EmptyLootItem extends LootPoolEntryContainer {
    EmptyLootItem(int weight) {
        super(weight);
    }

    /** Adds nothing, so it never counts as having yielded. */
    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        // In the game this returns true.
        return false;
    }
}
