/*
 * Exposes the ki machines to neighbouring blocks through NeoForge block capabilities: energy
 * storage for ten blocks, item handlers for the three processing machines, and a fluid handler for
 * the liquid ki dynamo. Each handler is built fresh for every capability query, and only on the
 * server. It wraps the per-position state from PowerSavedData.get(server).getOrCreate(pos), so
 * each transfer reads and writes the same state the machine itself uses, with no copy to keep in
 * sync. In the handlers defined here, transfers are gated by the state's auto input/output flags
 * and by the per-side mode, and a null side gets full access.
 */
package com.altarel.kicultivationmachinery;

import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public final class PowerCapabilities {
    /**
     * The only fluid the dynamo accepts; each DynamoFluid resolves it from the fluid registry when
     * it is constructed.
     */
    private static final ResourceLocation LIQUID_KI = ResourceLocation.parse("kubejs:liquid_ki");

    private PowerCapabilities() {}

    /**
     * Ten blocks get energy storage, only the infuser, forge and plate press get items, and only
     * the dynamo gets fluids.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        registerEnergy(event, ModContent.KI_INFUSER.get(), KiPowerKind.KI_INFUSER);
        registerEnergy(event, ModContent.KI_FORGE.get(), KiPowerKind.KI_FORGE);
        registerEnergy(event, ModContent.KI_PLATE_PRESS.get(), KiPowerKind.KI_PLATE_PRESS);
        registerEnergy(event, ModContent.MERIDIAN_FURNACE.get(), KiPowerKind.LEGACY_FURNACE);
        registerEnergy(event, ModContent.LIQUID_KI_DYNAMO.get(), KiPowerKind.LIQUID_KI_DYNAMO);
        registerEnergy(event, ModContent.ASTRAL_KI_SIPHON.get(), KiPowerKind.ASTRAL_KI_SIPHON);
        registerEnergy(event, ModContent.MERIDIAN_RESERVOIR.get(), KiPowerKind.MERIDIAN_RESERVOIR);
        registerEnergy(event, ModContent.LESSER_KI_VAULT.get(), KiPowerKind.LESSER_KI_VAULT);
        registerEnergy(event, ModContent.GREATER_KI_VAULT.get(), KiPowerKind.GREATER_KI_VAULT);
        registerEnergy(event, ModContent.SUPREME_KI_VAULT.get(), KiPowerKind.SUPREME_KI_VAULT);

        // On a client level the provider returns null, so the capability looks absent there; on
        // the server, getOrCreate makes state for the position on the first query.
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> level instanceof ServerLevel server
                        ? new ProcessingItems(PowerSavedData.get(server).getOrCreate(pos), KiPowerKind.KI_INFUSER, side)
                        : null,
                ModContent.KI_INFUSER.get()
        );
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> level instanceof ServerLevel server
                        ? new ProcessingItems(PowerSavedData.get(server).getOrCreate(pos), KiPowerKind.KI_FORGE, side)
                        : null,
                ModContent.KI_FORGE.get()
        );
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> level instanceof ServerLevel server
                        ? new ProcessingItems(PowerSavedData.get(server).getOrCreate(pos), KiPowerKind.KI_PLATE_PRESS, side)
                        : null,
                ModContent.KI_PLATE_PRESS.get()
        );

        event.registerBlock(
                Capabilities.FluidHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> level instanceof ServerLevel server
                        ? new DynamoFluid(PowerSavedData.get(server).getOrCreate(pos), side)
                        : null,
                ModContent.LIQUID_KI_DYNAMO.get()
        );
    }

    /**
     * Vault kinds are served by a KiVaultFormation.Port rather than per-block state, and the
     * position is copied with immutable() because the position passed in may be a mutable
     * BlockPos.
     */
    private static void registerEnergy(RegisterCapabilitiesEvent event, Block block, KiPowerKind kind) {
        event.registerBlock(
                Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, blockEntity, side) -> level instanceof ServerLevel server
                        ? kind.isVault()
                        ? new KiVaultFormation.Port(server, pos.immutable(), side)
                        : new MachineKiStorage(PowerSavedData.get(server).getOrCreate(pos), kind, side) : null,
                block
        );
    }

    /**
     * Holds no ki of its own; every read and write goes straight to the shared saved state, so two
     * handlers for different sides of one block see the same amount.
     */
    private record MachineKiStorage(PowerSavedData.State state, KiPowerKind kind, Direction side)
            implements IEnergyStorage {
        /**
         * A null side is an unsided query, treated as if the side allowed both directions.
         */
        private MachineSavedData.SideMode mode() {
            return side == null ? MachineSavedData.SideMode.BOTH : state.sideMode(side);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            if (!kind.acceptsKi() || !state.autoInput() || !mode().allowsInput()) {
                return 0;
            }
            // Negative requests are clamped to zero and the rest is limited to free space: with
            // capacity 10000 and 9400 stored, a 1000 offer accepts 600.
            int accepted = Math.min(Math.max(0, maxReceive), kind.capacity() - state.ki());
            if (!simulate) {
                state.addKi(accepted, kind.capacity());
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Processors never give up ki, whatever their side mode, so only generators and
            // storage blocks can be drained.
            if (!state.autoOutput() || !mode().allowsOutput() || isProcessor()) {
                return 0;
            }
            // Limited by what is stored: asking for 500 with 200 stored extracts 200.
            int extracted = Math.min(Math.max(0, maxExtract), state.ki());
            if (!simulate) {
                state.extractKi(extracted);
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return state.ki();
        }

        @Override
        public int getMaxEnergyStored() {
            return kind.capacity();
        }

        /**
         * The same fixed set of kinds is used by extractEnergy and canExtract, so a new processing
         * kind must be added here to stay input-only.
         */
        private boolean isProcessor() {
            return kind == KiPowerKind.KI_INFUSER || kind == KiPowerKind.KI_FORGE || kind == KiPowerKind.KI_PLATE_PRESS;
        }

        /**
         * Mirrors the checks in extractEnergy, so a false result means an extract call would
         * return 0.
         */
        @Override
        public boolean canExtract() {
            return state.autoOutput() && mode().allowsOutput() && !isProcessor();
        }

        @Override
        public boolean canReceive() {
            // Mirrors the checks in receiveEnergy, so callers that test this first never see a
            // mismatch.
            return state.autoInput() && mode().allowsInput() && kind.acceptsKi();
        }
    }

    /**
     * A single input-only tank: fill respects the same flags and side modes as energy, and both
     * drain methods always return an empty stack.
     */
    private static final class DynamoFluid implements IFluidHandler {
        private final PowerSavedData.State state;
        private final Direction side;
        private final Fluid liquidKi = BuiltInRegistries.FLUID.get(LIQUID_KI);

        private DynamoFluid(PowerSavedData.State state, Direction side) {
            this.state = state;
            this.side = side;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // An empty tank is reported as FluidStack.EMPTY rather than a liquid ki stack with
            // amount zero.
            return tank == 0 && state.tank() > 0 ? new FluidStack(liquidKi, state.tank()) : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            // Any index other than 0 reports zero capacity, matching getTanks returning 1.
            return tank == 0 ? PowerSavedData.DYNAMO_TANK_CAPACITY : 0;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 && !stack.isEmpty() && stack.getFluid() == liquidKi;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Because && binds tighter than ||, the side check runs only when a side was given; an
            // unsided fill is gated by fluid type and auto input alone.
            if (!isFluidValid(0, resource) || !state.autoInput() || side != null && !state.sideMode(side).allowsInput()) {
                return 0;
            }
            // Capped by free tank space: with a capacity of 8000 and 7500 already stored, a 1000
            // offer accepts 500; simulate mode reports the same figure without changing the tank.
            int accepted = Math.min(resource.getAmount(), PowerSavedData.DYNAMO_TANK_CAPACITY - state.tank());
            if (action.execute()) {
                state.fillTank(accepted);
            }
            return accepted;
        }

        /**
         * Liquid ki cannot be pulled back out through this handler.
         */
        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    }

    /**
     * Presents the machine's stored slots under compact exposed indices, with insertion only into
     * inputs and extraction only from the output.
     */
    private static final class ProcessingItems implements IItemHandler {
        private final PowerSavedData.State state;
        private final KiPowerKind kind;
        private final Direction side;

        private ProcessingItems(PowerSavedData.State state, KiPowerKind kind, Direction side) {
            this.state = state;
            this.kind = kind;
            this.side = side;
        }

        private MachineSavedData.SideMode mode() {
            return side == null ? MachineSavedData.SideMode.BOTH : state.sideMode(side);
        }

        @Override
        public int getSlots() {
            // The forge exposes two inputs plus an output; the infuser and plate press expose one
            // input plus an output.
            return kind == KiPowerKind.KI_FORGE ? 3 : 2;
        }

        // Maps exposed slot indices to stored ones so the output is always the last exposed slot.
        private int actualSlot(int exposed) {
            // Any index outside the exposed range maps to -1, which every caller treats as an
            // empty or rejected slot.
            if (kind == KiPowerKind.KI_FORGE) {
                return switch (exposed) {
                    case 0 -> PowerSavedData.State.INPUT_SLOT;
                    case 1 -> PowerSavedData.State.SECOND_INPUT_SLOT;
                    case 2 -> PowerSavedData.State.OUTPUT_SLOT;
                    default -> -1;
                };
            }
            return exposed == 0 ? PowerSavedData.State.INPUT_SLOT : exposed == 1 ? PowerSavedData.State.OUTPUT_SLOT : -1;
        }

        /**
         * True for exposed index 2 on the forge and index 1 on the other two machines.
         */
        private boolean outputSlot(int exposed) {
            return exposed == getSlots() - 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            int actual = actualSlot(slot);
            return actual < 0 ? ItemStack.EMPTY : state.getItem(actual);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int actual = actualSlot(slot);
            // Rejection returns the caller's stack untouched, which item handler callers read as
            // nothing inserted.
            if (actual < 0 || outputSlot(slot) || stack.isEmpty() || !state.autoInput()
                    || !mode().allowsInput() || !validIngredient(stack)) {
                return stack;
            }
            ItemStack current = state.getItem(actual);
            // Only merges into a slot holding the same item with the same components.
            if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
                return stack;
            }
            // Uses a fixed cap of 64 matching getSlotLimit: with 50 already in the slot and 20
            // offered, 14 are accepted and a stack of 6 is returned.
            int accepted = Math.min(stack.getCount(), 64 - current.getCount());
            if (!simulate && accepted > 0) {
                // Stores a new stack instead of the caller's instance, so later changes to the
                // caller's stack cannot alter the stored slot.
                ItemStack placed = current.isEmpty()
                        ? stack.copyWithCount(accepted)
                        : current.copyWithCount(current.getCount() + accepted);
                state.setItem(actual, placed);
            }
            return stack.copyWithCount(stack.getCount() - accepted);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int actual = actualSlot(slot);
            // Only the output slot can be emptied, so automation cannot pull ingredients back out
            // of the inputs.
            if (actual < 0 || !outputSlot(slot) || amount <= 0
                    || !state.autoOutput() || !mode().allowsOutput()) {
                return ItemStack.EMPTY;
            }
            ItemStack current = state.getItem(actual);
            int extracted = Math.min(amount, current.getCount());
            // The result is copied before removal, so it reports the amount actually taken even
            // after the stored stack shrinks.
            ItemStack result = current.copyWithCount(extracted);
            if (!simulate && extracted > 0) {
                state.removeItem(actual, extracted);
            }
            return result;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only input indices, those below the last exposed slot, can be valid for any stack.
            return slot >= 0 && slot < getSlots() - 1 && validIngredient(stack);
        }

        /**
         * Every kind other than the infuser and plate press falls through to the forge check; only
         * the forge reaches it, since just these three kinds are given an item handler.
         */
        private boolean validIngredient(ItemStack stack) {
            if (kind == KiPowerKind.KI_INFUSER) {
                return PowerMachineMenu.isInfuserIngredient(stack);
            }
            if (kind == KiPowerKind.KI_PLATE_PRESS) {
                return PlatePressRecipes.isIngredient(stack);
            }
            return PowerMachineMenu.isForgeIngredient(stack);
        }
    }
}
