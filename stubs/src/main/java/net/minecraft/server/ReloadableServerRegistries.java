// Stand-in for Minecraft's ReloadableServerRegistries: the server's loot tables, loaded from the
// data/<namespace>/loot_table JSON files on the classpath.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import standin.DataFiles;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** What {@code MinecraftServer.reloadableRegistries()} returns; one per server start. */
    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        public Holder() {
            DataFiles.load("loot_table").forEach((id, json) -> lootTables.put(id, LootTable.parse(json.getAsJsonObject())));
        }

        /** The table with that id, or {@link LootTable#EMPTY} when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }
    }
}
