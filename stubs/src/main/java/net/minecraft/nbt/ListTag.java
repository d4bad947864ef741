// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Only compounds can be read back by index here; the game's list also has getters such as getInt
 * and getString by index.
 */
public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.tags.add(tag.copy()));
        return copy;
    }

    public boolean add(Tag tag) {
        if (!tags.isEmpty() && tag.getId() != getElementType()) throw new UnsupportedOperationException("Mixed tag types in a list");
        return tags.add(tag);
    }

    public Tag get(int index) { return tags.get(index); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public byte getElementType() { return tags.isEmpty() ? 0 : tags.get(0).getId(); }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override public boolean equals(Object other) { return other instanceof ListTag list && list.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
