// Stand-in for Minecraft's SequentialEntry: drops its children in order, stopping at the first
// child that yields nothing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class SequentialEntry extends CompositeEntryBase {
    SequentialEntry(List<LootPoolEntryContainer> children, int weight) {
        super(children, weight);
    }

    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        // Unlike Minecraft, true when any child succeeded.
        boolean added = false;
        for (LootPoolEntryContainer child : children) {
            if (!child.expand(params, random, out)) {
                break;
            }
            added = true;
        }
        return added;
    }
}
