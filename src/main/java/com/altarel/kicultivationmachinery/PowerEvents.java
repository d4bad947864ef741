/*
 * Runs the server side of the ki machines, with per-position machine state kept in PowerSavedData
 * and UpgradeSavedData. Placing a machine creates its entries, right-clicking opens its menu or
 * fills the dynamo, and breaking it removes the entries and drops their items. Each server tick
 * walks the saved positions, makes sure each loaded machine has a ticker block entity and clears
 * entries whose block is gone. tickMachine is package-private for outside callers and picks the
 * routine for the block's kind. Processing machines build up progress and spend ki when an item is
 * done, the dynamo turns tank fluid into ki, and the siphon makes ki from the level.
 */
package com.altarel.kicultivationmachinery;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public final class PowerEvents {
    /**
     * The held item is matched by its registry key, so the bucket item is never looked up as an
     * object in this class.
     */
    private static final ResourceLocation LIQUID_KI_BUCKET =
            ResourceLocation.parse("kubejs:liquid_ki_bucket");
    /**
     * Base ki costs for one item, before the upgrade ki multiplier. The infuser also uses the two
     * FORGE_ costs for iron and gold.
     */
    private static final int FORGE_IRON_COST = 50_000;
    private static final int FORGE_GOLD_COST = 75_000;
    private static final int INFUSER_COPPER_COST = 35_000;
    private static final int INFUSER_DIAMOND_COST = 125_000;
    private static final int INFUSER_NETHERITE_COST = 250_000;
    /**
     * Base ticks for one infuser item before the speed upgrade; the alloy forge uses
     * ALLOY_FORGE_TIME instead, and the plate press takes its time from PlatePressRecipes.
     */
    private static final int FORGE_TIME = 200;
    private static final int ALLOY_FORGE_TIME = 300;

    private PowerEvents() {
    }

    /**
     * Runs on the server only and creates the power and upgrade entries at the new position, so
     * both exist before the first tick or menu use.
     */
    public static void onPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A null kind means the block is not a ki machine, so other blocks are ignored.
        KiPowerKind kind = KiPowerKind.from(event.getPlacedBlock().getBlock());
        if (kind == null) {
            return;
        }
        PowerSavedData.State state = PowerSavedData.get(level).getOrCreate(event.getPos());
        // Only a player placer claims an interface; if the placer is not a player, no claim is
        // made here.
        if (kind.isInterface() && event.getEntity() instanceof Player player) {
            state.claimInterface(player.getUUID());
        }
        UpgradeSavedData.get(level).getOrCreate(event.getPos());
    }

    /**
     * Takes over a main-hand right-click on a ki machine and, on the server, either fills the
     * dynamo or opens the machine's menu.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The time tool is let through so its own use on the block is not swallowed by the menu.
        if (MachineTickerBlockEntity.isTimeTool(event.getItemStack())) {
            return;
        }
        // Off-hand clicks and sneaking clicks fall through to normal handling, so a player can
        // still sneak-use items on the block.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getEntity().isShiftKeyDown()) {
            return;
        }
        KiPowerKind kind = KiPowerKind.from(event.getLevel().getBlockState(event.getPos()).getBlock());
        if (kind == null) {
            return;
        }
        // Cancellation happens before the server-player check, so the client also stops and
        // reports SUCCESS instead of running the default interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // An immutable copy is made because the position is captured by the menu lambdas below.
        BlockPos pos = event.getPos().immutable();
        PowerSavedData.State state = PowerSavedData.get(player.serverLevel()).getOrCreate(pos);
        ItemStack held = player.getItemInHand(event.getHand());
        if (kind == KiPowerKind.LIQUID_KI_DYNAMO && isLiquidKiBucket(held)) {
            // Accepts a bucket while the tank holds 7000 or less and adds 1000: at 7000 it becomes
            // 8000, while at 7001 the full message shows and the bucket is kept.
            if (state.tank() <= 7000) {
                state.fillTank(1000);
                // Players in creative mode keep the full bucket; others get an empty bucket back.
                if (!player.getAbilities().instabuild) {
                    player.setItemInHand(event.getHand(), new ItemStack(Items.BUCKET));
                }
                player.level().playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, .8F, 1.15F);
            } else {
                player.displayClientMessage(Component.literal("The dynamo's Liquid Ki tank is full."), true);
            }
            // Returns after handling the bucket so the menu does not also open.
            return;
        }
        if (kind.isInterface()) {
            var network = KiNetworkSavedData.get(player.getServer());
            // The claim is attempted first, and then access is allowed if the player is the
            // recorded owner or owns the interface's channel in the network data.
            state.claimInterface(player.getUUID());
            if (!player.getUUID().equals(state.interfaceOwner())
                    && !network.isOwner(state.channel(), player.getUUID())) {
                player.displayClientMessage(Component.literal(
                        "This interface belongs to another player. Place your own interface and ask them to share its channel."),
                        false);
                return;
            }
            // The menu lambda ignores its player argument and builds the server menu from the
            // captured position and kind.
            player.openMenu(provider(kind.title(), (id, inv, ignored) ->
                    CrystalInterfaceMenu.server(id, inv, pos, kind)));
        } else {
            player.openMenu(provider(kind.title(), (id, inv, ignored) ->
                    PowerMachineMenu.server(id, inv, pos, kind)));
        }
    }

    /**
     * Wraps a literal title and a factory into a MenuProvider, so both menu types open through the
     * same call.
     */
    private static MenuProvider provider(String title, MenuFactory factory) {
        return new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal(title);
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
                return factory.create(id, inv, player);
            }
        };
    }

    /**
     * Has the same parameters as MenuProvider.createMenu, so the lambdas above can be passed in
     * directly.
     */
    @FunctionalInterface
    private interface MenuFactory {
        AbstractContainerMenu create(int id, Inventory inv, Player player);
    }

    /**
     * Runs after each server tick: every level is processed first, then KiRelay runs once for the
     * whole server.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            tickLevel(level);
        }
        KiRelay.tick(event.getServer());
    }

    /**
     * Does not run the machines itself; it only makes sure a ticker block entity exists at each
     * loaded saved position and cleans up positions that no longer hold a ki block.
     */
    private static void tickLevel(ServerLevel level) {
        PowerSavedData data = PowerSavedData.get(level);
        List<BlockPos> stale = new ArrayList<>();
        // Copy the entries first, since the loop may replace blocks while iterating.
        List<Map.Entry<Long, PowerSavedData.State>> snapshot = new ArrayList<>();
        data.entries().forEach(snapshot::add);
        for (Map.Entry<Long, PowerSavedData.State> entry : snapshot) {
            BlockPos pos = BlockPos.of(entry.getKey());
            // Unloaded positions are skipped but kept, so their state survives until the chunk
            // loads again.
            if (!level.isLoaded(pos)) {
                continue;
            }
            KiPowerKind kind = KiPowerKind.from(level.getBlockState(pos).getBlock());
            if (kind == null) {
                // Removal waits until after the loop so the saved data is not changed while its
                // entries are being read.
                stale.add(pos);
                continue;
            }
            if (kind == KiPowerKind.LEGACY_FURNACE) {
                // A legacy furnace is swapped for an infuser in place and keeps its saved state,
                // because the state is keyed by position.
                level.setBlockAndUpdate(pos, ModContent.KI_INFUSER.get().defaultBlockState());
            }
            // Runs after any swap, so the ticker belongs to the block now at the position.
            MachineTickerBlockEntity.ensure(level, pos);
        }
        stale.forEach(pos -> {
            // Removes the stale state and drops its items; the upgrade entry is removed too and
            // its items are dropped if it existed.
            Containers.dropContents(level, pos, data.remove(pos));
            UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).remove(pos);
            if (upgrades != null) {
                Containers.dropContents(level, pos, upgrades);
            }
        });
    }

    /**
     * Looks up the kind again on each call, so a block changed since the last level pass is
     * handled as it is now.
     */
    static void tickMachine(ServerLevel level, BlockPos pos) {
        KiPowerKind kind = KiPowerKind.from(level.getBlockState(pos).getBlock());
        // Legacy furnaces are skipped because tickLevel converts them to infusers.
        if (kind == null || kind == KiPowerKind.LEGACY_FURNACE) {
            return;
        }
        PowerSavedData.State machine = PowerSavedData.get(level).getOrCreate(pos);
        UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).getOrCreate(pos);

        if (kind == KiPowerKind.KI_INFUSER) {
            tickInfuser(level, pos, machine, upgrades);
        } else if (kind == KiPowerKind.KI_FORGE) {
            tickAlloyForge(level, pos, machine, upgrades);
        } else if (kind == KiPowerKind.KI_PLATE_PRESS) {
            tickPlatePress(level, pos, machine, upgrades);
        } else if (kind == KiPowerKind.LIQUID_KI_DYNAMO) {
            tickDynamo(machine, kind, upgrades);
        } else if (kind == KiPowerKind.ASTRAL_KI_SIPHON) {
            tickSiphon(level, pos, machine, kind, upgrades);
        }
        if (kind == KiPowerKind.KI_INFUSER || kind == KiPowerKind.KI_FORGE
                || kind == KiPowerKind.KI_PLATE_PRESS) {
            // Only the three processing machines push output, and only from the output slot,
            // limited to sides whose mode allows output.
            AutomationTransfer.pushItemOutput(level, pos, machine, PowerSavedData.State.OUTPUT_SLOT, machine.autoOutput(),
                    side -> machine.sideMode(side).allowsOutput());
        }
    }

    /**
     * Maps the input to an output item and base cost, then adds progress each tick until the
     * scaled time is reached, and only then takes ki and the input. Any failed check resets
     * progress to zero. For example, with speed multiplier 2 the time is ceil(200/2)=100: progress
     * climbs from 0 to 99, and the 100th tick completes the item.
     */
    private static void tickInfuser(ServerLevel level, BlockPos pos, PowerSavedData.State state,
                                    UpgradeSavedData.Slots upgrades) {
        ItemStack input = state.getItem(PowerSavedData.State.INPUT_SLOT);
        Item outputItem;
        int baseCost;
        if (input.is(Items.COPPER_INGOT)) {
            outputItem = ModContent.KI_INFUSED_COPPER_INGOT.get();
            baseCost = INFUSER_COPPER_COST;
        } else if (input.is(Items.IRON_INGOT)) {
            outputItem = ModContent.KI_INFUSED_IRON_INGOT.get();
            baseCost = FORGE_IRON_COST;
        } else if (input.is(Items.GOLD_INGOT)) {
            outputItem = ModContent.KI_INFUSED_GOLD_INGOT.get();
            baseCost = FORGE_GOLD_COST;
        } else if (input.is(Items.DIAMOND)) {
            outputItem = ModContent.KI_INFUSED_DIAMOND.get();
            baseCost = INFUSER_DIAMOND_COST;
        } else if (input.is(Items.NETHERITE_INGOT)) {
            outputItem = ModContent.KI_INFUSED_NETHERITE_INGOT.get();
            baseCost = INFUSER_NETHERITE_COST;
        } else {
            resetForge(state);
            return;
        }
        ItemStack output = state.getItem(PowerSavedData.State.OUTPUT_SLOT);
        // A different item, or a full stack, in the output slot stops the work.
        if (!output.isEmpty() && (!output.is(outputItem) || output.getCount() >= output.getMaxStackSize())) {
            resetForge(state);
            return;
        }
        // Ki is checked every tick but only taken when the item is done. For example, copper with
        // ki multiplier 0.8 costs ceil(35000*0.8)=28000. The floor of 1 keeps the cost positive.
        int cost = Math.max(1, (int) Math.ceil(baseCost * upgrades.kiMultiplier()));
        if (state.ki() < cost) {
            resetForge(state);
            return;
        }
        int time = Math.max(1, (int) Math.ceil(FORGE_TIME / upgrades.speedMultiplier()));
        if (state.progress() + 1 < time) {
            state.setProgress(state.progress() + 1);
            return;
        }
        state.setProgress(0);
        state.extractKi(cost);
        state.removeItem(PowerSavedData.State.INPUT_SLOT, 1);
        if (output.isEmpty()) {
            state.setItem(PowerSavedData.State.OUTPUT_SLOT, new ItemStack(outputItem));
        } else {
            // The stack in the slot is changed in place rather than replaced, so setChanged is
            // called by hand.
            output.grow(1);
            state.setChanged();
        }
        // Particles are only sent when MachineTickerBlockEntity allows an effect at this position.
        if (MachineTickerBlockEntity.allowEffect(level, pos)) {
            level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + .5, pos.getY() + 1,
                    pos.getZ() + .5, 14, .22, .18, .22, .02);
        }
    }

    /**
     * Works like the infuser but uses two input slots and an ALLOY_FORGE_TIME base, with the
     * recipe found from the two inputs in either order.
     */
    private static void tickAlloyForge(ServerLevel level, BlockPos pos, PowerSavedData.State state,
                                       UpgradeSavedData.Slots upgrades) {
        ItemStack first = state.getItem(PowerSavedData.State.INPUT_SLOT);
        ItemStack second = state.getItem(PowerSavedData.State.SECOND_INPUT_SLOT);
        AlloyRecipe recipe = alloyRecipe(first, second);
        ItemStack output = state.getItem(PowerSavedData.State.OUTPUT_SLOT);
        // Stops when no recipe matches, or when the output holds another item or a full stack.
        if (recipe == null || !(output.isEmpty()
                || output.is(recipe.output()) && output.getCount() < output.getMaxStackSize())) {
            resetForge(state);
            return;
        }
        int cost = Math.max(1, (int) Math.ceil(recipe.kiCost() * upgrades.kiMultiplier()));
        if (state.ki() < cost) {
            resetForge(state);
            return;
        }
        int time = Math.max(1, (int) Math.ceil(ALLOY_FORGE_TIME / upgrades.speedMultiplier()));
        if (state.progress() + 1 < time) {
            state.setProgress(state.progress() + 1);
            return;
        }
        state.setProgress(0);
        state.extractKi(cost);
        state.removeItem(PowerSavedData.State.INPUT_SLOT, 1);
        // Both inputs are consumed together, one item from each input slot.
        state.removeItem(PowerSavedData.State.SECOND_INPUT_SLOT, 1);
        if (output.isEmpty()) {
            state.setItem(PowerSavedData.State.OUTPUT_SLOT, new ItemStack(recipe.output()));
        } else {
            output.grow(1);
            state.setChanged();
        }
        if (MachineTickerBlockEntity.allowEffect(level, pos)) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.getX() + .5, pos.getY() + 1,
                    pos.getZ() + .5, 18, .24, .2, .24, .025);
        }
    }

    /**
     * Works like the infuser with a single input; the recipe, ki cost and base time all come from
     * PlatePressRecipes.
     */
    private static void tickPlatePress(ServerLevel level, BlockPos pos, PowerSavedData.State state,
                                       UpgradeSavedData.Slots upgrades) {
        PlatePressRecipes.Recipe recipe = PlatePressRecipes.find(state.getItem(PowerSavedData.State.INPUT_SLOT));
        ItemStack output = state.getItem(PowerSavedData.State.OUTPUT_SLOT);
        if (recipe == null || !(output.isEmpty()
                || output.is(recipe.output()) && output.getCount() < output.getMaxStackSize())) {
            resetForge(state);
            return;
        }
        int cost = Math.max(1, (int) Math.ceil(PlatePressRecipes.KI_COST * upgrades.kiMultiplier()));
        if (state.ki() < cost) {
            resetForge(state);
            return;
        }
        int time = Math.max(1, (int) Math.ceil(PlatePressRecipes.PROCESS_TIME / upgrades.speedMultiplier()));
        if (state.progress() + 1 < time) {
            state.setProgress(state.progress() + 1);
            return;
        }
        state.setProgress(0);
        state.extractKi(cost);
        state.removeItem(PowerSavedData.State.INPUT_SLOT, 1);
        if (output.isEmpty()) {
            state.setItem(PowerSavedData.State.OUTPUT_SLOT, new ItemStack(recipe.output()));
        } else {
            output.grow(1);
            state.setChanged();
        }
        if (MachineTickerBlockEntity.allowEffect(level, pos)) {
            level.sendParticles(ParticleTypes.CRIT, pos.getX() + .5, pos.getY() + 1,
                    pos.getZ() + .5, 10, .18, .1, .18, .01);
            // The anvil sound uses the same effect check as the particles.
            level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, .35F, 1.35F);
        }
    }

    /**
     * Holds an alloy's output item and its base ki cost before the upgrade multiplier.
     */
    private record AlloyRecipe(Item output, int kiCost) {
    }

    /**
     * Checks five fixed pairs of infused materials and returns null when none match. No two pairs
     * are the same, so the order of the checks does not change the result.
     */
    private static AlloyRecipe alloyRecipe(ItemStack first, ItemStack second) {
        if (pair(first, second, ModContent.KI_INFUSED_IRON_INGOT.get(), ModContent.KI_INFUSED_GOLD_INGOT.get())) {
            return new AlloyRecipe(ModContent.HARMONIC_KI_ALLOY_INGOT.get(), 150_000);
        }
        if (pair(first, second, ModContent.KI_INFUSED_COPPER_INGOT.get(), ModContent.KI_INFUSED_GOLD_INGOT.get())) {
            return new AlloyRecipe(ModContent.CONDUCTIVE_MERIDIAN_ALLOY_INGOT.get(), 125_000);
        }
        if (pair(first, second, ModContent.KI_INFUSED_IRON_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get())) {
            return new AlloyRecipe(ModContent.ADAMANT_KI_ALLOY_INGOT.get(), 225_000);
        }
        if (pair(first, second, ModContent.KI_INFUSED_NETHERITE_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get())) {
            return new AlloyRecipe(ModContent.VOIDFORGED_KI_ALLOY_INGOT.get(), 400_000);
        }
        if (pair(first, second, ModContent.KI_INFUSED_GOLD_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get())) {
            return new AlloyRecipe(ModContent.CELESTIAL_KI_ALLOY_INGOT.get(), 300_000);
        }
        return null;
    }

    /**
     * Matches the two items in either slot order.
     */
    private static boolean pair(ItemStack first, ItemStack second, Item one, Item two) {
        return first.is(one) && second.is(two) || first.is(two) && second.is(one);
    }

    /**
     * Skips the write when progress is already zero.
     */
    private static void resetForge(PowerSavedData.State state) {
        if (state.progress() != 0) {
            state.setProgress(0);
        }
    }

    /**
     * Turns one unit of tank into rate ki per tick, where rate =
     * round(baseRate*speed/kiMultiplier). For example, base 100, speed 1.5 and ki 0.75 give 200.
     * It only runs while ki is at most capacity minus rate: with capacity 10000 it runs at 9800
     * and reaches 10000, but stops at 9801.
     */
    private static void tickDynamo(PowerSavedData.State state, KiPowerKind kind,
                                   UpgradeSavedData.Slots upgrades) {
        int rate = (int) Math.round(kind.baseRate() * upgrades.speedMultiplier()
                / upgrades.kiMultiplier());
        if (state.tank() <= 0 || state.ki() > kind.capacity() - rate) {
            return;
        }
        state.drainTank(1);
        state.addKi(rate, kind.capacity());
    }

    private static void tickSiphon(ServerLevel level, BlockPos pos, PowerSavedData.State state,
                                   KiPowerKind kind, UpgradeSavedData.Slots upgrades) {
        // The base rate depends on the level through generationRate, and only the speed multiplier
        // scales it.
        int rate = (int) Math.round(kind.generationRate(level) * upgrades.speedMultiplier());
        // Like the dynamo, it skips the tick when a full rate would go past capacity.
        if (state.ki() > kind.capacity() - rate) {
            return;
        }
        state.addKi(rate, kind.capacity());
        // Particles are sent at most once every 20 game ticks, and only if the effect check
        // passes.
        if (level.getGameTime() % 20 == 0
                && MachineTickerBlockEntity.allowEffect(level, pos)) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.getX() + .5,
                    pos.getY() + 1.05, pos.getZ() + .5, 3, .2, .15, .2, .01);
        }
    }

    private static boolean isLiquidKiBucket(ItemStack stack) {
        // An empty stack returns false before the registry lookup.
        return !stack.isEmpty()
                && LIQUID_KI_BUCKET.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Runs on the server only and drops the items held in the saved entries of a broken ki block.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        KiPowerKind kind = KiPowerKind.from(level.getBlockState(event.getPos()).getBlock());
        if (kind == null) {
            return;
        }
        // For vaults, only the upgrade entry is removed and dropped here; the power entry is left
        // in PowerSavedData.
        if (kind.isVault()) {
            UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).remove(event.getPos());
            if (upgrades != null) {
                Containers.dropContents(level, event.getPos(), upgrades);
            }
            return;
        }
        // Other machines lose both entries; each set of items is dropped only if its entry
        // existed.
        PowerSavedData.State state = PowerSavedData.get(level).remove(event.getPos());
        UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).remove(event.getPos());
        if (state != null) {
            Containers.dropContents(level, event.getPos(), state);
        }
        if (upgrades != null) {
            Containers.dropContents(level, event.getPos(), upgrades);
        }
    }
}
