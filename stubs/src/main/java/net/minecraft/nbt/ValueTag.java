// Stand-in for Minecraft's primitive NBT tags (byte, int, long, string, int array) in one small class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value instanceof int[] array ? array.clone() : value;
    }

    /**
     * An int array comes back copied, so edits miss the tag; the game's IntArrayTag returns its
     * own array.
     */
    Object value() { return value instanceof int[] array ? array.clone() : value; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return new ValueTag(id, value); }
    @Override public boolean equals(Object other) {
        return other instanceof ValueTag tag && tag.id == id && Objects.deepEquals(tag.value, value);
    }
    @Override public int hashCode() { return value instanceof int[] array ? Arrays.hashCode(array) : Objects.hashCode(value); }
    @Override public String toString() { return value instanceof int[] array ? Arrays.toString(array) : String.valueOf(value); }
}
