// Stand-in for Minecraft's AlternativesEntry: drops what the first child that yields anything drops.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class AlternativesEntry extends CompositeEntryBase {
    AlternativesEntry(List<LootPoolEntryContainer> children, int weight) {
        super(children, weight);
    }

    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        for (LootPoolEntryContainer child : children) {
            // The game stops at the first child whose conditions pass.
            if (child.expand(params, random, out)) {
                return true;
            }
        }
        return false;
    }
}
