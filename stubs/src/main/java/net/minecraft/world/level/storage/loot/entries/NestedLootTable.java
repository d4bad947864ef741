// Stand-in for Minecraft's NestedLootTable: a loot entry that rolls another table, named by id
// or written inline.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

public class NestedLootTable extends LootPoolEntryContainer {
    private final Either<ResourceKey<LootTable>, LootTable> contents;

    private NestedLootTable(Either<ResourceKey<LootTable>, LootTable> contents, int weight) {
        super(weight);
        this.contents = contents;
    }

    /** {@code "value"} is a table id string or an inline table object. */
    static NestedLootTable parse(JsonObject json, int weight) {
        JsonElement value = json.get("value");
        Either<ResourceKey<LootTable>, LootTable> contents = value.isJsonObject()
                ? Either.right(LootTable.parse(value.getAsJsonObject()))
                : Either.left(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(value.getAsString())));
        return new NestedLootTable(contents, weight);
    }

    /** A table named by id is looked up on the server of the level the loot is rolled in. */
    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        LootTable table = contents.right().orElseGet(() -> params.getLevel().getServer()
                .reloadableRegistries().getLootTable(contents.left().orElseThrow()));
        int before = out.size();
        // There is no guard against a table that nests itself, unlike the game, which stops such
        // loops.
        table.addRandomItems(params, random, out);
        return out.size() > before;
    }
}
