/*
 * Boots a fresh TestWorld and checks, in one test, what loading the mod leaves behind. It checks
 * blocks and items under both the mod's own namespace and kubejs, and a block ticker that accepts
 * exactly the MachineBlock instances. It also checks a creative tab with 54 entries in a fixed
 * order, 15 menu types, energy and item capabilities on a placed infuser, and a working /kinetwork
 * command. Every check reads global registries or the level, so the TestWorld is built first.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;
import standin.Actions;

class LoadingTest {
    @Test
    void constructingTheModRegistersItsContentTabTickerCapabilitiesAndCommand() {
        TestWorld world = new TestWorld();

        // Each id must exist as both a block and an item; the id is passed as the assertion
        // message, so a failure names it.
        for (String id : List.of("ki_cultivation_machinery:ki_forge", "ki_cultivation_machinery:supreme_crystal_interface",
                "ki_cultivation_machinery:celestial_ki_alloy_block", "kubejs:ki_crystal_cultivator", "kubejs:age_er")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id)), id);
        }
        // This id is checked only as an item, with no block.
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("kubejs:supreme_ki_crystal")));

        var ticker = ModContent.MACHINE_TICKER.get();
        var ticked = BuiltInRegistries.BLOCK.stream().filter(block -> ticker.isValid(block.defaultBlockState())).toList();
        // Comparing whole lists in registry order means a machine block the ticker rejects, or a
        // non-machine block it accepts, fails here.
        assertEquals(BuiltInRegistries.BLOCK.stream().filter(block -> block instanceof MachineBlock).toList(), ticked);
        assertEquals(13, ticked.size());

        var tab = ModContent.TAB.get();
        List<ItemStack> entries = tab.getDisplayItems();
        assertEquals(54, entries.size());
        assertEquals(ModContent.KI_CRYSTAL_CULTIVATOR_ITEM.get(), entries.get(0).getItem());
        // Index 15 is the sixteenth entry, so the crystal follows fifteen earlier entries starting
        // with the cultivator.
        assertEquals(ModContent.LESSER_KI_CRYSTAL.get(), entries.get(15).getItem());
        assertEquals(ModContent.EFFICIENCY_UPGRADE_3.get(), entries.get(53).getItem());
        assertEquals("Cultivation Machines", tab.getDisplayName().getString());

        assertEquals(15, BuiltInRegistries.MENU.keySet().stream().filter(id -> id.getNamespace().equals(KiCultivationMachinery.MOD_ID)).count());

        BlockPos infuser = new BlockPos(0, 64, 2);
        world.level.setBlockAndUpdate(infuser, ModContent.KI_INFUSER.get().defaultBlockState());
        // Both capabilities are looked up through the UP face and must be non-null from that side.
        assertNotNull(world.level.getCapability(Capabilities.EnergyStorage.BLOCK, infuser, Direction.UP));
        assertNotNull(world.level.getCapability(Capabilities.ItemHandler.BLOCK, infuser, Direction.UP));

        // Actions.command returns the command's result, which must be 1.
        assertEquals(1, Actions.command(world.player, "/kinetwork balance"));
    }
}
