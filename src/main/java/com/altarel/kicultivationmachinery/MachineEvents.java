/*
 * Runs the Spirit Loom and Age-er on the server. Right-click either pours a Liquid Ki bucket in or
 * opens the processing menu, and breaking a machine drops its contents. `onServerTick` walks each
 * level's `MachineSavedData` entries: it makes sure a ticker block entity exists at loaded machine
 * positions, and it clears positions whose block is gone. `tickMachine` is the per-machine step:
 * it fills the tank from the bucket slot, advances the loom or Age-er recipe, and then pushes
 * output to neighbours. Machine slots, tank and progress live in `MachineSavedData.State`, and
 * upgrade slots live in `UpgradeSavedData`, both keyed by block position.
 */
package com.altarel.kicultivationmachinery;

import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public final class MachineEvents {

	/**
	 * Both the mod's own block ids and the legacy ids count as machines through `isLoom` and
	 * `isAgeEr`.
	 */
	private static final ResourceLocation SPIRIT_LOOM = ResourceLocation.parse("ki_cultivation_machinery:spirit_loom");
	private static final ResourceLocation LEGACY_SPIRIT_LOOM = ResourceLocation.parse("kubejs:spirit_loom");
	private static final ResourceLocation AGE_ER = ResourceLocation.parse("ki_cultivation_machinery:age_er");
	private static final ResourceLocation LEGACY_AGE_ER = ResourceLocation.parse("kubejs:age_er");
	private static final ResourceLocation LIQUID_KI_BUCKET = ResourceLocation.parse("kubejs:liquid_ki_bucket");
	private static final ResourceLocation SPIDER_SILK = ResourceLocation.parse("kubejs:spider_silk");
	private static final ResourceLocation SPIRIT_SILK = ResourceLocation.parse("kubejs:spirit_silk");
	private static final ResourceLocation THUNDERHEART_GINSENG = ResourceLocation.parse("eternal_cultivation:thunderheart_ginseng");
	private static final ResourceLocation AGED_GINSENG = ResourceLocation.parse("kubejs:thousand_year_ginseng_essence");

	/**
	 * Base Liquid Ki cost in mB and base ticks per loom craft, before `tickLoom` scales them by
	 * the upgrade multipliers.
	 */
	public static final int LOOM_KI_COST = 250;
	public static final int LOOM_TIME = 100;

	private MachineEvents() {
	}

	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// Clicks with the time tool are left to other handlers.
		if (MachineTickerBlockEntity.isTimeTool(event.getItemStack())) {
			return;
		}

		// Sneaking or off-hand clicks pass through untouched, so the block can still be clicked
		// normally, for example to place against it.
		if (event.getHand() != InteractionHand.MAIN_HAND || event.getEntity().isShiftKeyDown()) {
			return;
		}

		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(event.getLevel().getBlockState(event.getPos()).getBlock());
		final ProcessingMachineMenu.Kind kind;
		final String title;
		if (isLoom(blockId)) {
			kind = ProcessingMachineMenu.Kind.SPIRIT_LOOM;
			title = "Spirit Loom";
		} else if (isAgeEr(blockId)) {
			kind = ProcessingMachineMenu.Kind.AGE_ER;
			title = "Age-er";
		} else {
			return;
		}

		// Cancelled on both logical sides so the block's own use never runs, but only the server
		// pours fluid or opens the menu.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getEntity() instanceof ServerPlayer player) {
			// Made immutable because the position is captured by the menu provider below.
			BlockPos pos = event.getPos().immutable();
			ItemStack held = player.getItemInHand(event.getHand());
			if (matches(held, LIQUID_KI_BUCKET)) {
				MachineSavedData.State state = MachineSavedData.get((ServerLevel) player.level()).getOrCreate(pos);
				// Pouring is allowed while the tank holds at most 7000 mB and always adds a full
				// 1000; for example, 7000 becomes 8000, while 7001 is refused. Creative players
				// keep their bucket.
				if (state.tank() <= 7000) {
					state.setTank(state.tank() + 1000);
					if (!player.getAbilities().instabuild) {
						player.setItemInHand(event.getHand(), new ItemStack(Items.BUCKET));
					}
					player.level().playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.7F, 1.15F);
					player.displayClientMessage(Component.literal(String.format("Liquid Ki: %,d / %,d mB", state.tank(), MachineSavedData.TANK_CAPACITY)), true);
				} else {
					player.displayClientMessage(Component.literal("The Liquid Ki tank is full."), true);
				}
				return;
			}
			player.openMenu(new MenuProvider() {
				@Override
				public Component getDisplayName() {
					return Component.literal(title);
				}

				@Override
				public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory,
						Player menuPlayer) {
					return ProcessingMachineMenu.server(containerId, inventory, pos, kind);
				}
			});
		}
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		for (ServerLevel level : event.getServer().getAllLevels()) {
			tickLevel(level);
		}
	}

	private static void tickLevel(ServerLevel level) {
		MachineSavedData savedData = MachineSavedData.get(level);
		List<BlockPos> stale = new ArrayList<>();
		// Positions are stored as packed longs. Unloaded positions are skipped so chunks are never
		// force-loaded; positions whose block is no longer a machine are collected and removed,
		// dropping their items and upgrades, after the loop to avoid modifying the entries while
		// iterating.
		for (var entry : savedData.entries()) {
			BlockPos pos = BlockPos.of(entry.getKey());
			if (!level.isLoaded(pos)) {
				continue;
			}
			ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
			if (isLoom(blockId) || isAgeEr(blockId)) {
				MachineTickerBlockEntity.ensure(level, pos);
			} else {
				stale.add(pos);
			}
		}
		stale.forEach(pos -> {
			Containers.dropContents(level, pos, savedData.remove(pos));
			UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).remove(pos);
			if (upgrades != null) {
				Containers.dropContents(level, pos, upgrades);
			}
		});
	}

	/**
	 * The block id is looked up again, so a position whose block changed does nothing and pushes
	 * no output. Output is pushed after the recipe step, gated by `autoOutput` and each side's
	 * `allowsOutput`.
	 */
	static void tickMachine(ServerLevel level, BlockPos pos) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
		MachineSavedData.State machine = MachineSavedData.get(level).getOrCreate(pos);
		UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).getOrCreate(pos);
		if (isLoom(id)) {
			tickLoom(level, pos, machine, upgrades);
		} else if (isAgeEr(id)) {
			tickAgeEr(level, pos, machine, upgrades);
		} else {
			return;
		}
		AutomationTransfer.pushItemOutput(level, pos, machine, MachineSavedData.State.OUTPUT_SLOT, machine.autoOutput(), side -> machine.sideMode(side).allowsOutput());
	}

	private static void tickLoom(ServerLevel level, BlockPos pos, MachineSavedData.State state, UpgradeSavedData.Slots upgrades) {
		fillTankFromBucket(state);
		// Example: a ki multiplier of 0.5 gives a cost of ceil(125) = 125, and a speed multiplier
		// of 3 gives ceil(33.3) = 34 ticks; `max(1, …)` keeps both at least 1.
		int cost = Math.max(1, (int) Math.ceil(LOOM_KI_COST * upgrades.kiMultiplier()));
		int time = Math.max(1, (int) Math.ceil(LOOM_TIME / upgrades.speedMultiplier()));
		// All conditions are rechecked every tick, and any failure resets progress to 0, so an
		// interrupted craft starts over.
		if (matches(state.getItem(MachineSavedData.State.INPUT_SLOT), SPIDER_SILK) && state.tank() >= cost && canOutput(state, SPIRIT_SILK)) {
			if (advance(state, time)) {
				state.removeItem(MachineSavedData.State.INPUT_SLOT, 1);
				state.setTank(state.tank() - cost);
				addOutput(state, SPIRIT_SILK);
				completeEffect(level, pos, false);
			}
		} else {
			resetProgress(state);
		}
	}

	private static void tickAgeEr(ServerLevel level, BlockPos pos, MachineSavedData.State state, UpgradeSavedData.Slots upgrades) {
		fillTankFromBucket(state);
		AgingCatalystTier catalyst = AgingCatalystTier.from(state.getItem(MachineSavedData.State.CATALYST_SLOT));
		// Without a catalyst, cost 0 and time 1 are never used, because the recipe condition below
		// also requires a catalyst.
		int cost = catalyst == null ? 0 : Math.max(1, (int) Math.ceil(catalyst.kiCost() * upgrades.kiMultiplier()));
		int time = catalyst == null ? 1 : Math.max(1, (int) Math.ceil(catalyst.processTime() / upgrades.speedMultiplier()));
		if (matches(state.getItem(MachineSavedData.State.INPUT_SLOT), THUNDERHEART_GINSENG) && catalyst != null && state.tank() >= cost && canOutput(state, AGED_GINSENG)) {
			if (advance(state, time)) {
				state.removeItem(MachineSavedData.State.INPUT_SLOT, 1);
				state.setTank(state.tank() - cost);
				addOutput(state, AGED_GINSENG);
				completeEffect(level, pos, true);
			}
		} else {
			resetProgress(state);
		}
	}

	/**
	 * Converts at most one bucket per tick from the fluid slot into 1000 mB, leaving an empty
	 * bucket, and uses the same 7000 mB threshold as pouring by hand.
	 */
	private static void fillTankFromBucket(MachineSavedData.State state) {
		if (state.tank() > 7000) {
			return;
		}
		ItemStack fluid = state.getItem(MachineSavedData.State.FLUID_SLOT);
		if (!matches(fluid, LIQUID_KI_BUCKET)) {
			return;
		}
		state.setItem(MachineSavedData.State.FLUID_SLOT, new ItemStack(Items.BUCKET));
		state.setTank(state.tank() + 1000);
	}

	/**
	 * With max 100, calls raise progress to 99, and the next call reaches 100, resets to 0 and
	 * returns true, so the craft lands on the 100th call; with max 1, every call crafts.
	 */
	private static boolean advance(MachineSavedData.State state, int max) {
		int next = state.progress() + 1;
		if (next < max) {
			state.setProgress(next);
			return false;
		}
		state.setProgress(0);
		return true;
	}

	/**
	 * Skips the write when progress is already 0, which is the case on every idle tick.
	 */
	private static void resetProgress(MachineSavedData.State state) {
		if (state.progress() != 0) {
			state.setProgress(0);
		}
	}

	/**
	 * The output slot must be empty, or hold the same item with room for at least one more.
	 */
	private static boolean canOutput(MachineSavedData.State state, ResourceLocation outputId) {
		ItemStack output = state.getItem(MachineSavedData.State.OUTPUT_SLOT);
		if (output.isEmpty()) {
			return true;
		}
		return matches(output, outputId) && output.getCount() < output.getMaxStackSize();
	}

	/**
	 * Either stores a new single item looked up from the registry, or grows the stack in place and
	 * calls `setChanged` because `setItem` is bypassed.
	 */
	private static void addOutput(MachineSavedData.State state, ResourceLocation outputId) {
		ItemStack output = state.getItem(MachineSavedData.State.OUTPUT_SLOT);
		if (output.isEmpty()) {
			state.setItem(MachineSavedData.State.OUTPUT_SLOT, new ItemStack(BuiltInRegistries.ITEM.get(outputId)));
		} else {
			output.grow(1);
			state.setChanged();
		}
	}

	private static boolean matches(ItemStack stack, ResourceLocation id) {
		return !stack.isEmpty() && id.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
	}

	/**
	 * `MachineTickerBlockEntity.allowEffect` decides whether any effect plays. The Age-er uses 12
	 * villager particles and a lower-pitched brewing sound, while the loom uses 18 enchant
	 * particles and a higher-pitched enchanting sound.
	 */
	private static void completeEffect(ServerLevel level, BlockPos pos, boolean aging) {
		if (!MachineTickerBlockEntity.allowEffect(level, pos)) {
			return;
		}
		level.sendParticles(aging ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ENCHANT,
				pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
				aging ? 12 : 18, 0.28, 0.25, 0.28, 0.02);
		level.playSound(null, pos, aging ? SoundEvents.BREWING_STAND_BREW : SoundEvents.ENCHANTMENT_TABLE_USE,
				SoundSource.BLOCKS, 0.7F, aging ? 0.8F : 1.2F);
	}

	/**
	 * Runs before the block is removed, so the block id still shows the machine. The null checks
	 * cover positions that were never tracked.
	 */
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(event.getPos()).getBlock());
		if (!isLoom(id) && !isAgeEr(id)) {
			return;
		}
		MachineSavedData.State state = MachineSavedData.get(level).remove(event.getPos());
		if (state != null) {
			Containers.dropContents(level, event.getPos(), state);
		}
		UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).remove(event.getPos());
		if (upgrades != null) {
			Containers.dropContents(level, event.getPos(), upgrades);
		}
	}

	/**
	 * Both the mod's own id and the legacy id qualify.
	 */
	public static boolean isLoom(ResourceLocation id) {
		return SPIRIT_LOOM.equals(id) || LEGACY_SPIRIT_LOOM.equals(id);
	}

	public static boolean isAgeEr(ResourceLocation id) {
		return AGE_ER.equals(id) || LEGACY_AGE_ER.equals(id);
	}
}
