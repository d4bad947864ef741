/*
 * Derives an ordered list of ingot-to-plate recipes from the item registry once, lazily, and
 * answers lookups against it; find returns the first recipe whose input item the stack is. The
 * list is cached in a volatile field behind double-checked locking, so every item must be
 * registered before the first call, and items added later never appear. Recipe ids are generated
 * under this mod's namespace as plate_press/<plate namespace>/<plate path>.
 */
package com.altarel.kicultivationmachinery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Builds plate pressing recipes by matching each registered non-vanilla
 * {@code *_plate} item with an ingot of the same material name.
 */
public final class PlatePressRecipes {
    public static final int KI_COST = 25_000;
    public static final int PROCESS_TIME = 120;

    /**
     * Null until the first all() call; once set it is never rebuilt.
     */
    private static volatile List<Recipe> cached;

    private PlatePressRecipes() {}

    public record Recipe(ResourceLocation id, Item input, Item output) {}

    public static Recipe find(ItemStack input) {
        // Empty stacks never match, and every stored input is a real item because addExact drops
        // air.
        if (input.isEmpty()) return null;
        for (Recipe recipe : all()) if (input.is(recipe.input())) return recipe;
        return null;
    }

    public static boolean isIngredient(ItemStack stack) {
        return find(stack) != null;
    }

    public static List<Recipe> all() {
        // Reads the volatile once so the fast path returns without locking; the second null check
        // inside the lock stops two threads from both building.
        List<Recipe> result = cached;
        if (result != null) return result;
        synchronized (PlatePressRecipes.class) {
            if (cached == null) cached = build();
            return cached;
        }
    }

    private static List<Recipe> build() {
        // Sorting by full id makes the build order, and so which plate wins a shared ingot, the
        // same on every run.
        List<ResourceLocation> outputs = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> !id.getNamespace().equals("minecraft"))
                .filter(id -> id.getPath().endsWith("_plate"))
                .filter(id -> !id.getPath().endsWith("_pressure_plate"))
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        List<ResourceLocation> allItems = BuiltInRegistries.ITEM.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        Map<Item, Recipe> byInput = new LinkedHashMap<>();
        // Added before the loop so putIfAbsent keeps this pair even if a later plate maps to the
        // same ingot.
        addExact(byInput,
                ResourceLocation.parse("woot_revived:stygian_ingot"),
                ResourceLocation.parse("woot_revived:stygian_plate"));
        for (ResourceLocation outputId : outputs) {
            // Strips the suffix, e.g. "mymod:tin_plate" gives material "tin" and ingot path
            // "tin_ingot".
            String material = outputId.getPath().substring(0, outputId.getPath().length() - "_plate".length());
            if (material.endsWith("_dye") || material.endsWith("_upgrade") || material.endsWith("_mold")) continue;
            String ingotPath = material + "_ingot";
            // Tries the plate's own namespace first, then minecraft; the fallback below takes the
            // alphabetically first id in any namespace with that path.
            ResourceLocation inputId = firstPresent(
                    ResourceLocation.fromNamespaceAndPath(outputId.getNamespace(), ingotPath),
                    ResourceLocation.fromNamespaceAndPath("minecraft", ingotPath));
            if (inputId == null) inputId = allItems.stream()
                    .filter(id -> id.getPath().equals(ingotPath))
                    .findFirst()
                    .orElse(null);
            if (inputId != null) addExact(byInput, inputId, outputId);
        }
        return List.copyOf(new ArrayList<>(byInput.values()));
    }

    private static ResourceLocation firstPresent(ResourceLocation... ids) {
        for (ResourceLocation id : ids) if (item(id) != Items.AIR) return id;
        return null;
    }

    private static void addExact(Map<Item, Recipe> recipes, ResourceLocation inputId, ResourceLocation outputId) {
        Item input = item(inputId);
        Item output = item(outputId);
        if (input == Items.AIR || output == Items.AIR) return;
        // The first recipe per input item wins, so a second plate for the same ingot is dropped.
        recipes.putIfAbsent(input, new Recipe(
                ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery",
                        "plate_press/" + outputId.getNamespace() + "/" + outputId.getPath()),
                input, output));
    }

    private static Item item(ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.get(id);
        // The registry returns a default item for unknown ids; comparing its key back to the
        // requested id turns that fallback into AIR.
        return BuiltInRegistries.ITEM.getKey(item).equals(id) ? item : Items.AIR;
    }
}
