/*
 * Registers plain items under two extra namespaces so the plate press has foreign plates and
 * ingots to pair: a tin pair, an iron plate for the vanilla ingot, an osmium plate whose ingot
 * sits in another namespace, and an oak pressure pair the tests expect to stay unpaired.
 */
package com.altarel.kicultivationmachinery.power;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Test-only mods whose plates and ingots the plate press pairs up. */
@Mod("othermod")
public final class OtherModPlates {
    public OtherModPlates(IEventBus modBus) {
        items(modBus, "othermod", "tin_plate", "tin_ingot", "iron_plate", "osmium_plate", "oak_pressure_plate", "oak_pressure_ingot");
        items(modBus, "thirdmod", "osmium_ingot");
    }

    /**
     * Builds one item register per namespace, adds each name as a property-less item, then
     * attaches the register to the mod bus so the entries exist once registration runs.
     */
    private static void items(IEventBus modBus, String namespace, String... names) {
        DeferredRegister<Item> items = DeferredRegister.create(Registries.ITEM, namespace);
        for (String name : names) items.register(name, () -> new Item(new Item.Properties()));
        items.register(modBus);
    }
}
