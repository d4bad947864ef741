// Stand-in for Minecraft's EntryGroup: drops what every child drops.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class EntryGroup extends CompositeEntryBase {
    EntryGroup(List<LootPoolEntryContainer> children, int weight) {
        super(children, weight);
    }

    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        boolean added = false;
        for (LootPoolEntryContainer child : children) {
            added |= child.expand(params, random, out);
        }
        // The game's group returns true even when nothing was added.
        return added;
    }
}
