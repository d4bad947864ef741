// Stand-in for Minecraft's CompoundTag: named tags, with the game's defaults for missing keys.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) { return tags.containsKey(key) && tags.get(key).getId() == type; }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String key) { tags.remove(key); }

    public void putByte(String key, byte value) { tags.put(key, new ValueTag(TAG_BYTE, value)); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { tags.put(key, new ValueTag(TAG_INT, value)); }
    public void putLong(String key, long value) { tags.put(key, new ValueTag(TAG_LONG, value)); }
    public void putString(String key, String value) { tags.put(key, new ValueTag(TAG_STRING, value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new ValueTag(TAG_INT_ARRAY, value)); }
    /** Saved as two longs, as the game does. */
    public void putUUID(String key, UUID value) {
        // Stored here as two longs under key plus Most and Least; the game writes one four-int
        // array under the key itself.
        putLong(key + "Most", value.getMostSignificantBits());
        putLong(key + "Least", value.getLeastSignificantBits());
    }

    public byte getByte(String key) { return value(key, TAG_BYTE, (byte) 0); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    /**
     * Only an exact int tag is read here; the game's getInt also converts other numeric tags such
     * as a byte or long, and its contains(key, 99) matches any number, which never matches here.
     */
    public int getInt(String key) { return value(key, TAG_INT, 0); }
    public long getLong(String key) { return value(key, TAG_LONG, 0L); }
    public String getString(String key) { return value(key, TAG_STRING, ""); }
    public int[] getIntArray(String key) { return value(key, TAG_INT_ARRAY, new int[0]); }
    public boolean hasUUID(String key) { return contains(key + "Most", TAG_LONG) && contains(key + "Least", TAG_LONG); }
    public UUID getUUID(String key) { return new UUID(getLong(key + "Most"), getLong(key + "Least")); }

    /** A missing key or one of another type reads as an empty compound. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** A missing key, or a list of another element type, reads as an empty list. */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType) ? list : new ListTag();
    }

    @SuppressWarnings("unchecked")
    private <T> T value(String key, byte type, T fallback) {
        return tags.get(key) instanceof ValueTag tag && tag.getId() == type ? (T) tag.value() : fallback;
    }

    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
