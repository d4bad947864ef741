/*
 * Answers whether an entity's default loot table can yield at least one real item by walking pools
 * and entries read out of private fields. The entry points resolve the table through the running
 * server's reloadable registries. tableHasConcreteDrops and entryHasConcreteDrops then recurse
 * into each other through nested tables and composite entries, sharing one visited set so each
 * table is inspected once. The no-server overload answers true on any runtime or linkage failure,
 * so it leans toward reporting drops.
 */
package com.altarel.kicultivationmachinery;

import com.mojang.datafixers.util.Either;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.CompositeEntryBase;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;
import net.minecraft.world.level.storage.loot.entries.TagEntry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Checks whether an entity's default loot table declares any concrete item
 * drops. The loot internals are read through reflection.
 */
public final class BestiaryLootInspector {
    /**
     * All six fields are resolved during class initialization, and findField throws if none
     * matches. That surfaces as an initializer error, a LinkageError, which the catch in the first
     * overload absorbs.
     */
    private static final Field LOOT_TABLE_POOLS = findField(LootTable.class, List.class,
            "pools", "e", "f_79109_");
    private static final Field LOOT_POOL_ENTRIES = findField(LootPool.class, List.class, "entries");
    private static final Field LOOT_ITEM_ITEM = findField(LootItem.class, Holder.class, "item");
    private static final Field TAG_ENTRY_TAG = findField(TagEntry.class, TagKey.class, "tag");
    private static final Field NESTED_CONTENTS = findField(NestedLootTable.class, Either.class, "contents");
    private static final Field COMPOSITE_CHILDREN = findField(CompositeEntryBase.class, List.class, "children");

    private BestiaryLootInspector() {
    }

    /**
     * Uses the current server from the lifecycle hooks. With no server or no entity type it
     * answers true without inspecting anything.
     */
    public static boolean hasConcreteDrops(EntityType<?> entityType) {
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || entityType == null) {
            return true;
        }
        try {
            return hasConcreteDrops(server, entityType);
        } catch (RuntimeException | LinkageError ignored) {
            // Treat unreadable loot tables as having drops.
            return true;
        }
    }

    /**
     * Unlike the overload above, exceptions from reflection or registry lookups propagate to the
     * caller here.
     */
    public static boolean hasConcreteDrops(MinecraftServer server, EntityType<?> entityType) {
        if (server == null || entityType == null) {
            return true;
        }
        var tableKey = entityType.getDefaultLootTable();
        var table = server.reloadableRegistries().getLootTable(tableKey);
        return tableHasConcreteDrops(server, table, new HashSet<>());
    }

    private static boolean tableHasConcreteDrops(
            MinecraftServer server,
            LootTable table,
            Set<LootTable> visited
    ) {
        // A null table or one already in visited counts as no drops, which stops cycles between
        // tables that nest each other.
        if (table == null || !visited.add(table)) {
            return false;
        }
        for (var pool : readList(LOOT_TABLE_POOLS, table, LootPool.class)) {
            for (var entry : readList(LOOT_POOL_ENTRIES, pool, LootPoolEntryContainer.class)) {
                if (entryHasConcreteDrops(server, entry, visited)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean entryHasConcreteDrops(
            MinecraftServer server,
            LootPoolEntryContainer entry,
            Set<LootTable> visited
    ) {
        // A plain item entry counts unless its holder is missing or resolves to air.
        if (entry instanceof LootItem) {
            var holder = read(LOOT_ITEM_ITEM, entry, Holder.class);
            return holder != null && holder.value() != Items.AIR;
        }
        // A tag entry counts only if the item registry knows the tag and it has at least one
        // member, so an unknown or empty tag gives false.
        if (entry instanceof TagEntry) {
            var tag = readTag(TAG_ENTRY_TAG, entry);
            return tag != null && BuiltInRegistries.ITEM.getTag(tag)
                    .map(values -> values.iterator().hasNext())
                    .orElse(false);
        }
        if (entry instanceof NestedLootTable) {
            var contents = read(NESTED_CONTENTS, entry, Either.class);
            if (contents == null) {
                return false;
            }
            // The left side is a table key, looked up through the server. The right side is an
            // inline table. Both recurse with the same visited set.
            var nestedKey = contents.left();
            if (nestedKey.isPresent() && nestedKey.get() instanceof ResourceKey<?> key) {
                @SuppressWarnings("unchecked")
                var lootTableKey = (ResourceKey<LootTable>) key;
                return tableHasConcreteDrops(server, server.reloadableRegistries().getLootTable(lootTableKey), visited);
            }
            var inlineTable = contents.right();
            return inlineTable.isPresent()
                    && inlineTable.get() instanceof LootTable nested
                    && tableHasConcreteDrops(server, nested, visited);
        }
        // A composite entry is true if any child is. Every other entry kind falls through to
        // false.
        if (entry instanceof CompositeEntryBase) {
            for (var child : readList(COMPOSITE_CHILDREN, entry, LootPoolEntryContainer.class)) {
                if (entryHasConcreteDrops(server, child, visited)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each preferred name is tried first. Failing those, it takes the first declared field whose
     * type is assignable to the wanted type, so with several List fields the fallback picks
     * whichever getDeclaredFields lists first.
     */
    private static Field findField(Class<?> owner, Class<?> type, String... preferredNames) {
        for (String name : preferredNames) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        for (Field field : owner.getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalStateException("Could not find " + type.getSimpleName()
                + " field in " + owner.getName());
    }

    /**
     * Returns null both when access fails and when the value is not of the expected type, so
     * callers treat a mismatch the same as an absent value.
     */
    private static <T> T read(Field field, Object owner, Class<T> type) {
        try {
            var value = field.get(owner);
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static TagKey<Item> readTag(Field field, Object owner) {
        return (TagKey<Item>) read(field, owner, TagKey.class);
    }

    /**
     * A missing list becomes empty, and elements of other types are dropped quietly rather than
     * causing a ClassCastException.
     */
    private static <T> List<T> readList(Field field, Object owner, Class<T> elementType) {
        var value = read(field, owner, List.class);
        if (value == null) {
            return List.of();
        }
        return value.stream()
                .filter(elementType::isInstance)
                .map(elementType::cast)
                .toList();
    }
}
