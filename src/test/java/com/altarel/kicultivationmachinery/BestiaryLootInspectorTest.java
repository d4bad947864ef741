package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The probe entity types and their loot tables come from the test-only mod in probe/ and test resources. */
class BestiaryLootInspectorTest {
    @Test
    void anEntityWhoseLootTableNamesAnItemHasDropsAndOneWithAnEmptyTableHasNone() {
        TestWorld world = new TestWorld();
        // One server tick before the first lookups; the other test asks with the server up but no
        // tick.
        Host.tick(world.server, 1);

        assertTrue(BestiaryLootInspector.hasConcreteDrops(probe("item_drop")));
        assertFalse(BestiaryLootInspector.hasConcreteDrops(probe("empty")));
    }

    @Test
    void tagsNestedTablesAndCompositesCountOnlyWhenTheyLeadToARealItemAndNoServerMeansDrops() {
        TestWorld world = new TestWorld();

        // Each of these reaches a real item only through a tag, a referenced table or a composite
        // entry.
        for (String name : List.of("tag_drop", "nested_drop", "composite_drop")) {
            assertTrue(BestiaryLootInspector.hasConcreteDrops(probe(name)), name);
        }
        // air items, empty and unbound tags, and two tables that only refer to each other
        for (String name : List.of("air_only", "empty_tag", "cycle")) {
            assertFalse(BestiaryLootInspector.hasConcreteDrops(probe(name)), name);
        }
        // Once the server is stopped, the inspector reports drops even for the empty table.
        world.server.stopServer();
        assertTrue(BestiaryLootInspector.hasConcreteDrops(probe("empty")));
    }

    private static EntityType<?> probe(String name) {
        return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("probe", name));
    }
}
