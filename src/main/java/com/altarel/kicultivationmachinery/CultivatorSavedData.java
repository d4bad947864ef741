/*
 * Per-level persistent store of cultivator settings keyed by packed block position. Every write
 * and every loaded entry passes through Settings.sanitized, which keeps tier and redstone mode in
 * 0..2 and the buffer in 0..BUFFER_CAPACITY. set marks the data dirty so the level writes it as an
 * NBT list under Cultivators.
 */
package com.altarel.kicultivationmachinery;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class CultivatorSavedData extends SavedData {
    public static final int BUFFER_CAPACITY = 32_000;
    public static final int ABSORPTION_PER_STEP = 50;
    public static final int ABSORPTION_STEPS_PER_SECOND = 5;
    /**
     * 50 per step at 5 steps gives 250 Ki per second.
     */
    public static final int ABSORPTION_PER_SECOND = ABSORPTION_PER_STEP * ABSORPTION_STEPS_PER_SECOND;
    private static final String DATA_NAME = "ki_cultivation_machinery_cultivators";

    private static final SavedData.Factory<CultivatorSavedData> FACTORY = new SavedData.Factory<>(
            CultivatorSavedData::new,
            CultivatorSavedData::load,
            DataFixTypes.LEVEL);

    private final Map<Long, Settings> settings = new HashMap<>();

    /**
     * Loads the data from storage on first access for the level, or creates an empty store, and
     * afterwards returns that same instance.
     */
    public static CultivatorSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * An unknown position reads as DEFAULT (tier 0, enabled, redstone ignored, empty buffer)
     * without being stored, so nothing is persisted until set is called.
     */
    public Settings get(BlockPos pos) {
        return settings.getOrDefault(pos.asLong(), Settings.DEFAULT);
    }

    public void set(BlockPos pos, Settings newSettings) {
        settings.put(pos.asLong(), newSettings.sanitized());
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        settings.forEach((pos, value) -> {
            var entry = new CompoundTag();
            // Each entry carries its own packed position, since the list itself has no keys.
            entry.putLong("Pos", pos);
            entry.putInt("Tier", value.tier());
            entry.putBoolean("Enabled", value.enabled());
            entry.putInt("Redstone", value.redstoneMode());
            entry.putInt("Buffer", value.buffer());
            list.add(entry);
        });
        tag.put("Cultivators", list);
        return tag;
    }

    private static CultivatorSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new CultivatorSavedData();
        var list = tag.getList("Cultivators", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var entry = list.getCompound(i);
            // Missing keys read as 0 or false, so an entry without Enabled loads as disabled, and
            // out-of-range values are clamped on the way in.
            data.settings.put(entry.getLong("Pos"), new Settings(
                    entry.getInt("Tier"),
                    entry.getBoolean("Enabled"),
                    entry.getInt("Redstone"),
                    entry.getInt("Buffer")).sanitized());
        }
        return data;
    }

    public record Settings(int tier, boolean enabled, int redstoneMode, int buffer) {
        public static final Settings DEFAULT = new Settings(0, true, 0, 0);

        /**
         * Example: tier 5 becomes 2, redstone mode -1 becomes 0, and a buffer of 40000 becomes
         * 32000.
         */
        public Settings sanitized() {
            return new Settings(
                    Math.clamp(tier, 0, 2),
                    enabled,
                    Math.clamp(redstoneMode, 0, 2),
                    Math.clamp(buffer, 0, BUFFER_CAPACITY));
        }

        /**
         * Every with-method re-sanitizes, so no Settings built through them can hold out-of-range
         * values.
         */
        public Settings withTier(int newTier) {
            return new Settings(newTier, enabled, redstoneMode, buffer).sanitized();
        }

        public Settings withEnabled(boolean newEnabled) {
            return new Settings(tier, newEnabled, redstoneMode, buffer).sanitized();
        }

        public Settings withRedstoneMode(int newMode) {
            return new Settings(tier, enabled, newMode, buffer).sanitized();
        }

        public Settings withBuffer(int newBuffer) {
            return new Settings(tier, enabled, redstoneMode, newBuffer).sanitized();
        }
    }
}
