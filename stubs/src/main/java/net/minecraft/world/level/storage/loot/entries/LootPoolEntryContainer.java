// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool, read from JSON, that
// expands into item stacks when its pool picks it.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class LootPoolEntryContainer {
    private final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = Math.max(0, weight);
    }

    /** How likely the pool is to pick this entry against its siblings. */
    public int getWeight() {
        return weight;
    }

    /** Adds this entry's stacks to {@code out}; returns whether it added any non-empty stack. */
    public abstract boolean expand(LootParams params, Random random, List<ItemStack> out);

    /**
     * Reads one entry by its "type" (with or without the "minecraft:" namespace); returns null for
     * a type this host does not know.
     */
    public static LootPoolEntryContainer parse(JsonObject json) {
        String type = json.get("type").getAsString();
        if (type.startsWith("minecraft:")) {
            type = type.substring("minecraft:".length());
        }
        // Conditions are ignored, so every entry runs, unlike the game.
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        return switch (type) {
            case "item" -> LootItem.parse(json, weight, count(json));
            case "tag" -> TagEntry.parse(json, weight, count(json));
            case "loot_table" -> NestedLootTable.parse(json, weight);
            case "alternatives" -> new AlternativesEntry(children(json), weight);
            case "sequence" -> new SequentialEntry(children(json), weight);
            case "group" -> new EntryGroup(children(json), weight);
            case "empty" -> new EmptyLootItem(weight);
            default -> null;
        };
    }

    private static List<LootPoolEntryContainer> children(JsonObject json) {
        List<LootPoolEntryContainer> children = new ArrayList<>();
        if (json.has("children")) {
            for (JsonElement element : json.getAsJsonArray("children")) {
                LootPoolEntryContainer child = parse(element.getAsJsonObject());
                if (child != null) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /** The stack size: a "minecraft:set_count" function with a constant "count", else 1. */
    private static int count(JsonObject json) {
        int count = 1;
        if (json.has("functions")) {
            for (JsonElement element : json.getAsJsonArray("functions")) {
                JsonObject function = element.getAsJsonObject();
                String name = function.has("function") ? function.get("function").getAsString() : "";
                if ((name.equals("minecraft:set_count") || name.equals("set_count"))
                        && function.has("count") && function.get("count").isJsonPrimitive()) {
                    // All other item functions are ignored, while the game applies them in order.
                    count = function.get("count").getAsInt();
                }
            }
        }
        return count;
    }
}
