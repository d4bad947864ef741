// Stand-in for Minecraft's CompositeEntryBase: a loot entry made of child entries, which its
// subclasses combine in their own way.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

public abstract class CompositeEntryBase extends LootPoolEntryContainer {
    protected final List<LootPoolEntryContainer> children;

    protected CompositeEntryBase(List<LootPoolEntryContainer> children, int weight) {
        super(weight);
        this.children = List.copyOf(children);
    }
}
