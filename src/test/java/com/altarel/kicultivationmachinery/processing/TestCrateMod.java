/*
 * Registers, for tests, a plain crate block and gives it an item handler capability. The handler
 * takes every stack offered, sums it into the shared CONTENTS map under the crate's position, and
 * gives nothing back, so a test can check what reached each crate.
 */
package com.altarel.kicultivationmachinery.processing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Test-only mod: a crate whose item handler keeps all that is pushed into it, by position. */
@Mod("ki_test_crate")
public final class TestCrateMod {
    /**
     * Filled only by non-simulated inserts, with one running total stack per crate position.
     */
    public static final Map<BlockPos, ItemStack> CONTENTS = new HashMap<>();
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "ki_test_crate");
    public static final DeferredHolder<Block, Block> CRATE = BLOCKS.register("crate", () -> new Block(BlockBehaviour.Properties.of()));

    public TestCrateMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        modBus.addListener(TestCrateMod::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each lookup builds a new handler, but all of them share CONTENTS.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) -> new IItemHandler() {
            public int getSlots() { return 1; }
            public ItemStack getStackInSlot(int slot) { return CONTENTS.getOrDefault(pos, ItemStack.EMPTY); }
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Stack and position are copied so later changes by the caller leave the entry
                // intact; repeat inserts add their counts to the first stack, so 10 then 6 gives
                // 16.
                if (!simulate) CONTENTS.merge(pos.immutable(), stack.copy(), (old, added) -> old.copyWithCount(old.getCount() + added.getCount()));
                // Always reports the whole stack as taken, so totals can pass the 64 slot limit.
                return ItemStack.EMPTY;
            }
            public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
            public int getSlotLimit(int slot) { return 64; }
            public boolean isItemValid(int slot, ItemStack stack) { return true; }
        }, CRATE.get());
    }
}
