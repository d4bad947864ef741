// Stand-in for Minecraft's LootItem: a loot entry that drops one named item.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class LootItem extends LootPoolEntryContainer {
    private final Holder<Item> item;
    private final int count;

    private LootItem(Holder<Item> item, int weight, int count) {
        super(weight);
        this.item = item;
        this.count = count;
    }

    /** {@code {"type": "minecraft:item", "name": "ns:id"}}; an unknown id resolves to air. */
    static LootItem parse(JsonObject json, int weight, int count) {
        ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
        return new LootItem(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.get(id)), weight, count);
    }

    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        ItemStack stack = new ItemStack(item.value(), count);
        // The game's entry counts as chosen whenever its conditions pass, even for an empty stack;
        // here an empty stack means no yield.
        if (stack.isEmpty()) {
            return false;
        }
        out.add(stack);
        return true;
    }
}
