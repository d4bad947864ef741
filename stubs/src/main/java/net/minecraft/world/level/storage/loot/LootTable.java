// Stand-in for Minecraft's LootTable: pools of entries read from a loot table JSON file, rolled
// into item stacks.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** Reads {@code {"type": ..., "pools": [...]}}; a table without pools drops nothing. */
    public static LootTable parse(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pool : json.getAsJsonArray("pools")) {
                pools.add(LootPool.parse(pool.getAsJsonObject()));
            }
        }
        return new LootTable(pools);
    }

    /** Rolls every pool once; the stacks come out in pool order. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        // A fresh Random on each call, while the game draws from the level's random source.
        addRandomItems(params, new Random(), out);
        return out;
    }

    /** Rolls every pool with the given random, adding the stacks to {@code out}. */
    public void addRandomItems(LootParams params, Random random, List<ItemStack> out) {
        for (LootPool pool : pools) {
            pool.addRandomItems(params, random, out);
        }
    }
}
