// Stand-in for Minecraft's LootPool: a list of weighted entries, one of which is picked per roll.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final int rolls;

    private LootPool(List<LootPoolEntryContainer> entries, int rolls) {
        this.entries = List.copyOf(entries);
        this.rolls = rolls;
    }

    /**
     * Reads {@code {"rolls": n, "entries": [...]}}. Rolls must be a constant number (default 1);
     * entries of types this host does not know are left out.
     */
    public static LootPool parse(JsonObject json) {
        // A rolls value given as a range object falls back to 1 roll, where the game would roll a
        // number.
        int rolls = json.has("rolls") && json.get("rolls").isJsonPrimitive() ? json.get("rolls").getAsInt() : 1;
        List<LootPoolEntryContainer> entries = new ArrayList<>();
        if (json.has("entries")) {
            for (JsonElement element : json.getAsJsonArray("entries")) {
                LootPoolEntryContainer entry = LootPoolEntryContainer.parse(element.getAsJsonObject());
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        return new LootPool(entries, rolls);
    }

    /** Each roll picks one entry by weight and adds what it expands into. */
    public void addRandomItems(LootParams params, Random random, List<ItemStack> out) {
        int totalWeight = 0;
        for (LootPoolEntryContainer entry : entries) {
            totalWeight += entry.getWeight();
        }
        if (totalWeight <= 0) {
            return;
        }
        for (int roll = 0; roll < rolls; roll++) {
            int pick = random.nextInt(totalWeight);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.expand(params, random, out);
                    break;
                }
            }
        }
    }
}
