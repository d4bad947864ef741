// Stand-in for Minecraft's CustomData component: a compound tag carried by an item stack.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : new CustomData(tag.copy());
    }

    /** A copy, so the stored data cannot be changed through it. */
    public CompoundTag copyTag() { return tag.copy(); }

    @Override public boolean equals(Object other) { return other instanceof CustomData data && data.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
}
