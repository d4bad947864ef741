// Stand-in for Minecraft's DimensionDataStorage: one level's saved data, loaded from and saved to the world's storage.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files;
    private final HolderLookup.Provider registries;

    /** files holds the saved tags by name, as the world's data folder does. */
    public DimensionDataStorage(Map<String, CompoundTag> files, HolderLookup.Provider registries) {
        this.files = files;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, ignored -> {
            CompoundTag saved = files.get(name);
            // The factory's data-fix type is ignored, so old tags are not upgraded as the game
            // does.
            return saved == null ? factory.constructor().get() : factory.deserializer().apply(saved.getCompound("data").copy(), registries);
        });
    }

    /** Writes every dirty entry and clears its flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), registries));
                files.put(name, file);
                data.setDirty(false);
            }
        });
    }
}
