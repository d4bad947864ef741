// Stand-in for Minecraft's TagEntry: a loot entry that drops items of an item tag, either one of
// each ("expand": false) or one picked at random ("expand": true).
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class TagEntry extends LootPoolEntryContainer {
    private final TagKey<Item> tag;
    private final boolean expand;
    private final int count;

    private TagEntry(TagKey<Item> tag, boolean expand, int weight, int count) {
        super(weight);
        this.tag = tag;
        this.expand = expand;
        this.count = count;
    }

    /** {@code {"type": "minecraft:tag", "name": "ns:tag", "expand": false}}. */
    static TagEntry parse(JsonObject json, int weight, int count) {
        ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
        boolean expand = json.has("expand") && json.get("expand").getAsBoolean();
        return new TagEntry(TagKey.create(Registries.ITEM, id), expand, weight, count);
    }

    @Override
    public boolean expand(LootParams params, Random random, List<ItemStack> out) {
        List<Holder<Item>> items = BuiltInRegistries.ITEM.getTag(tag).orElse(List.of());
        if (items.isEmpty()) {
            return false;
        }
        // With expand set, this code picks one tag item uniformly inside the entry; in Minecraft
        // each tag item instead becomes its own pool choice, weighted with this entry's weight.
        List<Holder<Item>> dropped = expand ? List.of(items.get(random.nextInt(items.size()))) : items;
        boolean added = false;
        for (Holder<Item> item : dropped) {
            ItemStack stack = new ItemStack(item.value(), count);
            if (!stack.isEmpty()) {
                out.add(stack);
                added = true;
            }
        }
        return added;
    }
}
