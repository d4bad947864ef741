package com.altarel.kicultivationmachinery.probe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Test-only mod: a plate and its ingot for the plate press JEI entries, and entity types whose
 * loot tables (src/test/resources/data/probe/loot_table/entities) the bestiary inspector reads.
 */
@Mod("probe")
public final class ProbeContent {
    /**
     * Each name becomes an entity type under probe, read alongside a loot table of the same name.
     * The cases cover empty tables, air only, an empty tag and a cycle.
     */
    public static final String[] LOOT_CASES = {"item_drop", "tag_drop", "nested_drop", "composite_drop",
            "empty", "air_only", "empty_tag", "cycle"};

    /**
     * Both registers must be attached to the mod bus here, or their entries never appear.
     */
    public ProbeContent(IEventBus modBus) {
        DeferredRegister<Item> items = DeferredRegister.create(Registries.ITEM, "probe");
        items.register("probe_plate", () -> new Item(new Item.Properties()));
        items.register("probe_ingot", () -> new Item(new Item.Properties()));
        items.register(modBus);
        DeferredRegister<EntityType<?>> entities = DeferredRegister.create(Registries.ENTITY_TYPE, "probe");
        for (String name : LOOT_CASES) entities.register(name, () -> new EntityType<>());
        entities.register(modBus);
    }
}
