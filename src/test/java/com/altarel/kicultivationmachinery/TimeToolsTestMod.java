/*
 * Registers two plain items with no behaviour under the tiab and justdirethings namespaces, so
 * tests can hold those item ids without the other mods loaded.
 */
package com.altarel.kicultivationmachinery;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Test-only: registers the two time tools of other mods that machine clicks leave alone. */
@Mod("time_tools_test")
public final class TimeToolsTestMod {
    /**
     * Each DeferredRegister is bound to one namespace, so the two ids need two registers.
     */
    private static final DeferredRegister<Item> BOTTLE = DeferredRegister.create(Registries.ITEM, "tiab");
    private static final DeferredRegister<Item> WAND = DeferredRegister.create(Registries.ITEM, "justdirethings");

    static {
        BOTTLE.register("time_in_a_bottle", () -> new Item(new Item.Properties()));
        WAND.register("time_wand", () -> new Item(new Item.Properties()));
    }

    /**
     * The entries queued in the static block only take effect once each register is attached to
     * the mod event bus passed in here.
     */
    public TimeToolsTestMod(IEventBus modBus) {
        BOTTLE.register(modBus);
        WAND.register(modBus);
    }
}
