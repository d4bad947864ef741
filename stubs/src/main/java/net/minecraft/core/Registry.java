// Stand-in for Minecraft's Registry: ids mapped to entries, with a default entry and data-file tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import standin.DataFiles;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** The id of a value; a value that was never registered reads as the default id. */
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    /** The value of an id; an unknown id gives the default entry (null where there is none). */
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Stream<T> stream() { return byId.values().stream(); }
    public Holder<T> wrapAsHolder(T value) { return Holder.direct(value); }

    /** Reads data/<ns>/tags/<registry>/<path>.json from the classpath, following "#tag" references. */
    public Optional<List<Holder<T>>> getTag(TagKey<T> tag) {
        // The tag files are read again on every call, unlike Minecraft, which resolves tags once
        // when data loads.
        Map<ResourceLocation, JsonElement> files = DataFiles.load("tags/" + key.location().getPath());
        if (!files.containsKey(tag.location())) return Optional.empty();
        Set<T> values = new LinkedHashSet<>();
        collect(files, tag.location(), values, new LinkedHashSet<>());
        List<Holder<T>> holders = new ArrayList<>();
        values.forEach(value -> holders.add(Holder.direct(value)));
        return Optional.of(holders);
    }

    private void collect(Map<ResourceLocation, JsonElement> files, ResourceLocation tag, Set<T> into, Set<ResourceLocation> seen) {
        JsonElement file = files.get(tag);
        if (file == null || !seen.add(tag)) return;
        // Unknown ids and missing tag references are skipped silently, and a "required" flag is
        // ignored, whereas Minecraft's tag loader fails on missing required entries.
        for (JsonElement entry : file.getAsJsonObject().getAsJsonArray("values")) {
            String text = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (text.startsWith("#")) collect(files, ResourceLocation.parse(text.substring(1)), into, seen);
            else if (byId.containsKey(ResourceLocation.parse(text))) into.add(byId.get(ResourceLocation.parse(text)));
        }
    }
}
