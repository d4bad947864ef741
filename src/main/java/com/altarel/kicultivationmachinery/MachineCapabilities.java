/*
 * Exposes each machine's saved state to neighbouring blocks through the NeoForge item and fluid
 * capabilities. `register` binds both capability providers to four blocks. Each lookup on a server
 * level fetches or creates the position's `MachineSavedData.State` and wraps it in a new
 * `SidedItems` or `SidedFluids` that remembers the queried side. The handlers hold no contents of
 * their own, so every read and write goes straight through the shared `State` that the tick logic
 * and menus also use. On every call, both handlers check the machine's `autoInput`/`autoOutput`
 * flags and the side's mode.
 */
package com.altarel.kicultivationmachinery;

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
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/// Generic item/fluid capabilities for the Spirit Loom and Age-er. The machine's own
/// autoInput/autoOutput flags gate what can cross the block boundary, and each
/// side can independently disable normal input, output, or both.
public final class MachineCapabilities {

	/**
	 * Registry id of the only item the loom handler accepts; `THUNDERHEART` plays the same role
	 * for the Age-er, and the `ageEr` flag picks one per handler.
	 */
	private static final ResourceLocation SPIDER_SILK = ResourceLocation.parse("kubejs:spider_silk");
	private static final ResourceLocation THUNDERHEART = ResourceLocation.parse("eternal_cultivation:thunderheart_ginseng");
	/**
	 * Resolved once per `SidedFluids` into the only fluid the tank reports, accepts or drains.
	 */
	private static final ResourceLocation LIQUID_KI = ResourceLocation.parse("kubejs:liquid_ki");

	private MachineCapabilities() {
	}

	/**
	 * The two loom blocks get the silk-accepting handler and the two Age-er blocks get the
	 * ginseng-accepting one.
	 */
	public static void register(RegisterCapabilitiesEvent event) {
		registerMachine(event, ModContent.SPIRIT_LOOM.get(), false);
		registerMachine(event, ModContent.LEGACY_LOOM.get(), false);
		registerMachine(event, ModContent.AGE_ER.get(), true);
		registerMachine(event, ModContent.LEGACY_AGE_ER.get(), true);
	}

	/**
	 * Returning null off the server means clients see no capability; `getOrCreate` means that
	 * querying an untracked position starts tracking it.
	 */
	private static void registerMachine(RegisterCapabilitiesEvent event, Block block, boolean ageEr) {
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) -> {
			if (!(level instanceof ServerLevel serverLevel)) {
				return null;
			}
			MachineSavedData.State machine = MachineSavedData.get(serverLevel).getOrCreate(pos);
			return new SidedItems(machine, side, ageEr);
		}, block);
		event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, blockEntity, side) -> {
			if (!(level instanceof ServerLevel serverLevel)) {
				return null;
			}
			MachineSavedData.State machine = MachineSavedData.get(serverLevel).getOrCreate(pos);
			return new SidedFluids(machine, side);
		}, block);
	}

	/**
	 * A null side, as in a non-directional query, counts as `BOTH`, so only the
	 * `autoInput`/`autoOutput` flags gate it.
	 */
	private static MachineSavedData.SideMode mode(MachineSavedData.State state, @Nullable Direction side) {
		return side == null ? MachineSavedData.SideMode.BOTH : state.sideMode(side);
	}

	/**
	 * Two-slot view: external slot 0 is `INPUT_SLOT` and slot 1 is `OUTPUT_SLOT`, so other
	 * internal slots such as the catalyst and fluid slots are not reachable from outside.
	 */
	private static final class SidedItems implements IItemHandler {
		private final MachineSavedData.State state;
		private final @Nullable Direction side;
		private final ResourceLocation inputId;

		private SidedItems(MachineSavedData.State state, @Nullable Direction side, boolean ageEr) {
			this.state = state;
			this.side = side;
			this.inputId = ageEr ? THUNDERHEART : SPIDER_SILK;
		}

		@Override
		public int getSlots() {
			return 2; // input, output
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			// Any index other than 0 or 1 gives `EMPTY`, and a returned copy keeps callers from
			// altering the stored stack.
			int real = slot == 0 ? MachineSavedData.State.INPUT_SLOT : slot == 1 ? MachineSavedData.State.OUTPUT_SLOT : -1;
			return real < 0 ? ItemStack.EMPTY : state.getItem(real).copy();
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			// Any failed check returns the caller's stack unchanged, meaning nothing was inserted.
			if (slot != 0 || stack.isEmpty() || !state.autoInput() || !mode(state, side).allowsInput()
					|| !inputId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
				return stack;
			}
			ItemStack present = state.getItem(MachineSavedData.State.INPUT_SLOT);
			// Stacks only merge when their item and components match.
			if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) {
				return stack;
			}
			// Example: 60 stored with a limit of 64 and 10 offered gives accepted 4, and a stack
			// of 6 comes back as the remainder.
			int limit = Math.min(stack.getMaxStackSize(), state.getMaxStackSize(stack));
			int accepted = Math.min(stack.getCount(), limit - present.getCount());
			if (accepted <= 0) {
				return stack;
			}
			if (!simulate) {
				// An empty slot gets a fresh copy rather than the caller's stack; growing in place
				// bypasses `setItem`, so `setChanged` is called to record the change.
				if (present.isEmpty()) {
					state.setItem(MachineSavedData.State.INPUT_SLOT, stack.copyWithCount(accepted));
				} else {
					present.grow(accepted);
					state.setChanged();
				}
			}
			return stack.copyWithCount(stack.getCount() - accepted);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Only slot 1 can be extracted from, and only when output is enabled both machine-wide
			// and for this side.
			if (slot != 1 || amount <= 0 || !state.autoOutput() || !mode(state, side).allowsOutput()) {
				return ItemStack.EMPTY;
			}
			ItemStack output = state.getItem(MachineSavedData.State.OUTPUT_SLOT);
			if (output.isEmpty()) {
				return ItemStack.EMPTY;
			}
			// Example: 5 stored and 64 requested returns 5; a simulated call computes the same
			// stack without removing anything.
			int extracted = Math.min(amount, output.getCount());
			ItemStack result = output.copyWithCount(extracted);
			if (!simulate) {
				state.removeItem(MachineSavedData.State.OUTPUT_SLOT, extracted);
			}
			return result;
		}

		@Override
		public int getSlotLimit(int slot) {
			return slot >= 0 && slot < 2 ? 64 : 0;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			// Checks only slot and item id, not the automation flags or side mode, so it may
			// answer true where `insertItem` still refuses.
			return slot == 0 && inputId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
		}
	}

	/**
	 * The tank stores only an amount in mB, and the fluid type is always the one held in
	 * `liquidKi`.
	 */
	private static final class SidedFluids implements IFluidHandler {
		private final MachineSavedData.State state;
		private final @Nullable Direction side;
		private final Fluid liquidKi = BuiltInRegistries.FLUID.get(LIQUID_KI);

		private SidedFluids(MachineSavedData.State state, @Nullable Direction side) {
			this.state = state;
			this.side = side;
		}

		@Override
		public int getTanks() {
			return 1;
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			return tank == 0 && state.tank() > 0 ? new FluidStack(liquidKi, state.tank()) : FluidStack.EMPTY;
		}

		@Override
		public int getTankCapacity(int tank) {
			return tank == 0 ? MachineSavedData.TANK_CAPACITY : 0;
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack) {
			return tank == 0 && !stack.isEmpty() && stack.getFluid() == liquidKi;
		}

		@Override
		public int fill(FluidStack resource, FluidAction action) {
			if (!state.autoInput() || !mode(state, side).allowsInput() || !isFluidValid(0, resource)) {
				return 0;
			}
			// Takes the smaller of the offered amount and the free space; for example, 1000
			// offered with 300 free returns 300, and a simulated fill returns the same without
			// writing.
			int accepted = Math.min(resource.getAmount(), MachineSavedData.TANK_CAPACITY - state.tank());
			if (accepted > 0 && action.execute()) {
				state.setTank(state.tank() + accepted);
			}
			return accepted;
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			// A typed drain succeeds only for this fluid and then behaves like the amount-only
			// drain.
			if (resource.isEmpty() || resource.getFluid() != liquidKi) {
				return FluidStack.EMPTY;
			}
			return drain(resource.getAmount(), action);
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action) {
			// Output must be enabled machine-wide and for this side, and there must be something
			// in the tank.
			if (!state.autoOutput() || !mode(state, side).allowsOutput() || maxDrain <= 0 || state.tank() <= 0) {
				return FluidStack.EMPTY;
			}
			// Example: 500 requested from 200 stored returns 200 mB and empties the tank when
			// executed.
			int drained = Math.min(maxDrain, state.tank());
			if (action.execute()) {
				state.setTank(state.tank() - drained);
			}
			return new FluidStack(liquidKi, drained);
		}
	}
}
