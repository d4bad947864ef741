/*
 * Exercises the two Liquid Ki machines, the Spirit Loom and the Age-er, through a player, their
 * menus, pipe capabilities, a neighbouring crate and a save and reload. State lives in
 * MachineSavedData and upgrades in UpgradeSavedData, both keyed by the position MACHINE, so tests
 * seed or read them directly and then tick the server a counted number of steps. Machine slots as
 * the tests use them are 0 input, 1 catalyst, 2 bucket and 3 output, with the upgrade slot at menu
 * slot 4. Liquid Ki arrives from buckets or as FluidStacks of kubejs:liquid_ki.
 */
package com.altarel.kicultivationmachinery.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.MachineSavedData.SideMode;
import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.TestWorld;
import com.altarel.kicultivationmachinery.UpgradeSavedData;
import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Host;

/** Jobs 5-8 and 25 for the Spirit Loom and the Age-er, and the rules they rest on. */
class ProcessingMachinesTest {
    private static final BlockPos MACHINE = new BlockPos(0, 64, 2);
    /**
     * Hotbar slot i shows at menu slot 35 + i, where shiftIn shift-clicks from.
     */
    private static final int HOTBAR = 35; // menu slot of hotbar slot 0
    private static final String BUCKET = "kubejs:liquid_ki_bucket", SILK = "kubejs:spider_silk",
            GINSENG = "eternal_cultivation:thunderheart_ginseng";

    /**
     * JUnit makes a new instance per test by default, so each test starts in a fresh world.
     */
    private final TestWorld world = new TestWorld();

    private static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    /**
     * Renders a stack as count and registry id, e.g. "1 kubejs:spirit_silk", so assertions compare
     * stacks as strings; an empty stack shows as "0 minecraft:air".
     */
    private static String id(ItemStack stack) {
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static FluidStack liquidKi(int amount) {
        return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse("kubejs:liquid_ki")), amount);
    }

    /**
     * Sets the block directly and returns its state record; callers seed tank, items and sides
     * through it.
     */
    private MachineSavedData.State place(BlockPos pos, Block block) {
        world.level.setBlockAndUpdate(pos, block.defaultBlockState());
        return MachineSavedData.get(world.level).getOrCreate(pos);
    }

    private BlockPos crate(Direction side) {
        BlockPos crate = MACHINE.relative(side);
        // Forgets anything stored for this position before placing, so the crate starts empty even
        // where an earlier call used the same spot.
        TestCrateMod.CONTENTS.remove(crate);
        world.level.setBlockAndUpdate(crate, TestCrateMod.CRATE.get().defaultBlockState());
        return crate;
    }

    /** A bucket used on the machine empties into it, anything else opens the menu. */
    private void use(ItemStack held) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        Actions.useItemOn(world.player, InteractionHand.MAIN_HAND, MACHINE, Direction.UP);
    }

    private void shiftIn(ItemStack... stacks) {
        // Stack i goes into hotbar slot i and is shift-clicked out of it, so the menu has to be
        // open already; whatever does not fit stays in that hotbar slot.
        for (int i = 0; i < stacks.length; i++) {
            world.player.getInventory().setItem(i, stacks[i]);
            Actions.click(world.player, HOTBAR + i, 0, ClickType.QUICK_MOVE);
        }
    }

    private String held() {
        return id(world.player.getItemInHand(InteractionHand.MAIN_HAND));
    }

    @Test
    void spiritLoomWeavesSilkFromBucketsOfLiquidKi() {
        // The loom item is used on the block below MACHINE so the loom itself ends up at MACHINE.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.SPIRIT_LOOM_ITEM.get()));
        Actions.useItemOn(world.player, InteractionHand.MAIN_HAND, MACHINE.below(), Direction.UP);
        use(stack(BUCKET, 1));
        // One bucket puts 1,000 mB of 8,000 in, and the player keeps an empty bucket.
        assertEquals("Liquid Ki: 1,000 / 8,000 mB", world.player.actionBar.get(0).getString());
        assertEquals("1 minecraft:bucket", held());
        use(ItemStack.EMPTY);
        // Two spider silks go to the input and the second bucket to the bucket slot.
        shiftIn(stack(SILK, 2), stack(BUCKET, 1));
        MachineSavedData.State loom = MachineSavedData.get(world.level).get(MACHINE);
        Host.tick(world.server, 99);
        assertEquals(99, loom.progress());
        assertEquals(2000, loom.tank()); // the bucket slot emptied on the first tick
        Host.tick(world.server, 1);
        // At tick 100 one silk is woven and 2,000 - 250 = 1,750 mB remain, so a silk takes 250 mB
        // and 100 ticks.
        assertEquals("1 kubejs:spirit_silk", id(loom.getItem(3)));
        assertEquals("1 kubejs:spider_silk", id(loom.getItem(0)));
        assertEquals(1750, loom.tank());
    }

    @Test
    void ageErAgesGinsengWithACatalystThatStays() {
        place(MACHINE, ModContent.AGE_ER.get());
        // The bucket fills the tank with 1,000 mB; the empty-hand use then opens the menu for
        // shiftIn.
        use(stack(BUCKET, 1));
        use(ItemStack.EMPTY);
        shiftIn(stack(GINSENG, 2), stack("kubejs:aging_catalyst_gray", 1));
        MachineSavedData.State ageEr = MachineSavedData.get(world.level).get(MACHINE);
        Host.tick(world.server, 200);
        assertEquals("1 kubejs:thousand_year_ginseng_essence", id(ageEr.getItem(3)));
        assertEquals("1 kubejs:aging_catalyst_gray", id(ageEr.getItem(1)));
        assertEquals("1 " + GINSENG, id(ageEr.getItem(0)));
        // The one craft used the whole 1,000 mB and one of the two ginsengs; the gray catalyst was
        // not consumed.
        assertEquals(0, ageEr.tank());
    }

    @Test
    void menuRoutesItemsSyncsButtonsAndBreakingDropsEverythingOnce() {
        Host.startClient(world.player);
        MachineSavedData.State state = place(MACHINE, ModContent.AGE_ER.get());
        use(ItemStack.EMPTY);
        var client = (ProcessingMachineMenu) Minecraft.getInstance().player.containerMenu;
        // Five stacks in hotbar order: upgrade, bucket, three ginsengs, gold catalyst and a
        // diamond.
        shiftIn(new ItemStack(ModContent.SPEED_UPGRADE_1.get()), stack(BUCKET, 1), stack(GINSENG, 3),
                stack("kubejs:aging_catalyst_gold", 1), stack("minecraft:diamond", 1));
        // Shift-clicking routes each to its own slot whatever the hotbar order: ginseng to 0,
        // catalyst to 1, bucket to 2, upgrade to 4, with output slot 3 left empty.
        assertEquals(List.of("3 " + GINSENG, "1 kubejs:aging_catalyst_gold", "1 " + BUCKET, "0 minecraft:air",
                "1 ki_cultivation_machinery:speed_upgrade_1"), client.slots.subList(0, 5).stream().map(slot -> id(slot.getItem())).toList());
        Actions.click(world.player, HOTBAR + 4, 0, ClickType.PICKUP); // the diamond fits nowhere
        // Clicking slots 0, 3 and 5 while carrying the diamond leaves it carried, so none of them
        // takes it.
        for (int slot : new int[] {0, 3, 5}) Actions.click(world.player, slot, 0, ClickType.PICKUP);
        assertEquals("1 minecraft:diamond", id(world.player.containerMenu.getCarried()));
        // Puts the diamond back into its hotbar slot.
        Actions.click(world.player, HOTBAR + 4, 0, ClickType.PICKUP);

        var gameMode = Minecraft.getInstance().gameMode;
        // 40 plus a face's ordinal cycles that face; one cycle from the default BOTH gives OFF.
        gameMode.handleInventoryButtonClick(client.containerId, 40 + Direction.NORTH.ordinal());
        gameMode.handleInventoryButtonClick(client.containerId, 60);
        gameMode.handleInventoryButtonClick(client.containerId, 61);
        // Server state and the client menu agree, so the change reached both sides.
        assertEquals(List.of(SideMode.OFF, SideMode.OFF), List.of(state.sideMode(Direction.NORTH), client.sideMode(Direction.NORTH)));
        assertTrue(!state.autoInput() && !client.autoInput() && !state.autoOutput() && !client.autoOutput());
        assertEquals(14, client.maxProgress()); // gold 20 ticks at x1.5

        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        Actions.breakBlock(world.player, MACHINE);
        Host.tick(world.server, 1);
        // Breaking the block closes the open menu.
        assertNull(world.player.containerMenu);
        // Sorted so the check does not rest on drop order; each stack drops once along with the
        // machine item.
        assertEquals(List.of("1 ki_cultivation_machinery:age_er", "1 ki_cultivation_machinery:speed_upgrade_1",
                "1 kubejs:aging_catalyst_gold", "1 " + BUCKET, "3 " + GINSENG),
                world.level.entities.stream().map(entity -> id(((ItemEntity) entity).getItem())).sorted().toList());
        world.level.entities.clear();
        place(MACHINE, ModContent.SPIRIT_LOOM.get()).setItem(0, stack(SILK, 2));
        UpgradeSavedData.get(world.level).getOrCreate(MACHINE).setItem(0, new ItemStack(ModContent.SPEED_UPGRADE_1.get()));
        world.level.removeBlock(MACHINE, false); // an explosion or a command: no break event
        Host.tick(world.server, 1);
        // The loom's silk and upgrade drop, but not the loom item.
        assertEquals(List.of("1 ki_cultivation_machinery:speed_upgrade_1", "2 " + SILK),
                world.level.entities.stream().map(entity -> id(((ItemEntity) entity).getItem())).sorted().toList());
        assertTrue(UpgradeSavedData.get(world.level).getOrCreate(MACHINE).isEmpty());
        world.server.stopServer();
    }

    @Test
    void pipesFeedTheLoomAndItPushesSilkIntoANeighbour() {
        MachineSavedData.State loom = place(MACHINE, ModContent.SPIRIT_LOOM.get());
        // Handlers asked through the top face, which is BOTH by default.
        var items = world.level.getCapability(Capabilities.ItemHandler.BLOCK, MACHINE, Direction.UP);
        var fluids = world.level.getCapability(Capabilities.FluidHandler.BLOCK, MACHINE, Direction.UP);
        assertTrue(items.insertItem(0, stack(SILK, 2), false).isEmpty());
        // A diamond is not a loom input, so all three come back.
        assertEquals("3 minecraft:diamond", id(items.insertItem(0, stack("minecraft:diamond", 3), false)));
        // 9,000 offered, 8,000 accepted: the tank cap.
        assertEquals(8000, fluids.fill(liquidKi(9000), FluidAction.EXECUTE));
        Host.tick(world.server, 100);
        // Handler slot 0 is the input, and nothing can be pulled out of it.
        assertTrue(items.extractItem(0, 64, false).isEmpty());
        // Handler slot 1 gives the output: the silk made in the first 100 ticks.
        assertEquals("1 kubejs:spirit_silk", id(items.extractItem(1, 64, false)));
        // A crate to the east gives the loom a neighbour to push into.
        BlockPos crate = crate(Direction.EAST);
        Host.tick(world.server, 100);
        // The second silk, made in the next 100 ticks, went into the crate rather than staying in
        // the output slot.
        assertEquals("1 kubejs:spirit_silk", id(TestCrateMod.CONTENTS.get(crate)));
        assertTrue(loom.getItem(3).isEmpty());
        // Two silks at 250 mB each took 500 from 8,000.
        assertEquals(7500, fluids.getFluidInTank(0).getAmount());
    }

    @Test
    void stateAndUpgradesSurviveASaveAndReload() {
        var storage = Host.newStorage();
        var server = Host.startServer(storage);
        server.overworld().setBlockAndUpdate(MACHINE, ModContent.SPIRIT_LOOM.get().defaultBlockState());
        MachineSavedData.State loom = MachineSavedData.get(server.overworld()).getOrCreate(MACHINE);
        UpgradeSavedData.get(server.overworld()).getOrCreate(MACHINE).setItem(0, new ItemStack(ModContent.SPEED_UPGRADE_3.get()));
        loom.setTank(1000);
        loom.setItem(0, stack(SILK, 5));
        loom.setSideMode(Direction.WEST, SideMode.OFF);
        loom.setAutoOutput(false);
        Host.tick(server, 30); // 25 ticks a silk at x4: one made, 5 ticks into the next
        server.stopServer();

        var level = Host.startServer(storage).overworld();
        loom = MachineSavedData.get(level).get(MACHINE);
        // 1,000 - 250 = 750 mB after one silk, with 5 ticks of the next still counted after the
        // restart.
        assertEquals(List.of(750, 5), List.of(loom.tank(), loom.progress()));
        assertEquals(List.of("4 " + SILK, "1 kubejs:spirit_silk"), List.of(id(loom.getItem(0)), id(loom.getItem(3))));
        // East was never changed, so it shows the default BOTH.
        assertEquals(List.of(SideMode.OFF, SideMode.BOTH), List.of(loom.sideMode(Direction.WEST), loom.sideMode(Direction.EAST)));
        assertTrue(loom.autoInput() && !loom.autoOutput());
        assertEquals("1 ki_cultivation_machinery:speed_upgrade_3", id(UpgradeSavedData.get(level).getOrCreate(MACHINE).getItem(0)));
    }

    @Test
    void tankTakesABucketOnlyAtSevenThousandOrLessAndPipesUpToEightThousand() {
        MachineSavedData.State loom = place(MACHINE, ModContent.SPIRIT_LOOM.get());
        // 7,001 leaves less than a bucket's 1,000 of room under 8,000.
        loom.setTank(7001);
        use(stack(BUCKET, 1));
        assertEquals("The Liquid Ki tank is full.", world.player.actionBar.get(0).getString());
        assertEquals("1 " + BUCKET, held());
        // A bucket in the bucket slot is refused at 7,001 too.
        loom.setItem(2, stack(BUCKET, 1));
        Host.tick(world.server, 1);
        assertEquals(7001, loom.tank());
        loom.setTank(7000);
        Host.tick(world.server, 1);
        // At exactly 7,000 it fits: the tank reaches 8,000 and an empty bucket stays in the slot.
        assertEquals("8000 1 minecraft:bucket", loom.tank() + " " + id(loom.getItem(2)));

        world.player.getAbilities().instabuild = true; // creative keeps the full bucket
        loom.setTank(7000);
        use(stack(BUCKET, 1));
        // Creative mode fills the tank but leaves the bucket full in hand.
        assertEquals("8000 1 " + BUCKET, loom.tank() + " " + held());

        // A null side asks without a face.
        var fluids = world.level.getCapability(Capabilities.FluidHandler.BLOCK, MACHINE, null);
        loom.setTank(7500);
        // Pipes take only the 500 of room, not a whole bucket.
        assertEquals(500, fluids.fill(liquidKi(1000), FluidAction.EXECUTE));
        // A drain bigger than the tank returns all 8,000 and leaves it empty.
        assertEquals(8000, fluids.drain(9000, FluidAction.EXECUTE).getAmount());
        assertTrue(fluids.getFluidInTank(0).isEmpty());
    }

    @Test
    void upgradesRoundCostAndTimeUpAndAnyMissingNeedResetsProgress() {
        MachineSavedData.State loom = place(MACHINE, ModContent.SPIRIT_LOOM.get());
        UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(world.level).getOrCreate(MACHINE);
        upgrades.setItem(0, new ItemStack(ModContent.SPEED_UPGRADE_1.get()));
        upgrades.setItem(1, new ItemStack(ModContent.EFFICIENCY_UPGRADE_1.get()));
        loom.setTank(1000);
        loom.setItem(0, stack(SILK, 4));
        // 66 ticks is one short of the 67 the upgrades give.
        Host.tick(world.server, 66);
        assertTrue(loom.getItem(3).isEmpty());
        Host.tick(world.server, 1); // ceil(100 / 1.5) = 67 ticks, ceil(250 x 0.85) = 213 mB
        // 1,000 - 213 = 787.
        assertEquals(787, loom.tank());
        Host.tick(world.server, 10);
        loom.setItem(3, stack("minecraft:diamond", 1)); // blocked output
        Host.tick(world.server, 1);
        // The ten ticks of progress are dropped, not kept, once output is blocked.
        assertEquals(0, loom.progress());
        loom.setItem(3, ItemStack.EMPTY);
        Host.tick(world.server, 10);
        loom.setTank(212); // too little Liquid Ki
        Host.tick(world.server, 1);
        assertEquals(0, loom.progress());
        loom.setTank(1000);
        Host.tick(world.server, 10);
        loom.setItem(0, ItemStack.EMPTY); // missing input
        Host.tick(world.server, 1);
        // Taking the input away also resets progress rather than pausing it.
        assertEquals(0, loom.progress());
    }

    @Test
    void sideModesAndAutoFlagsGateEveryTransfer() {
        MachineSavedData.State loom = place(MACHINE, ModContent.SPIRIT_LOOM.get());
        // Only north has a neighbour; turning every other face OFF keeps access and pushes from
        // going anywhere else.
        crate(Direction.NORTH);
        for (Direction other : new Direction[] {Direction.DOWN, Direction.UP, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            loom.setSideMode(other, SideMode.OFF);
        }
        // 4,000 mB so a 100 mB drain can succeed and a 100 mB fill still fits.
        loom.setTank(4000);
        List<String> seen = new ArrayList<>();
        // Enum order OFF, INPUT, OUTPUT, BOTH, as the expected list shows.
        for (SideMode mode : SideMode.values()) {
            loom.setSideMode(Direction.NORTH, mode);
            seen.add(mode + ":" + northAccess(loom));
        }
        loom.setAutoInput(false);
        // With auto input off, in and fill fail even on a BOTH face.
        seen.add("no auto input:" + northAccess(loom));
        loom.setAutoInput(true);
        loom.setAutoOutput(false);
        // With auto output off, out, drain and the push fail.
        seen.add("no auto output:" + northAccess(loom));
        assertEquals(List.of("OFF:", "INPUT: in fill", "OUTPUT: out drain push", "BOTH: in fill out drain push",
                "no auto input: out drain push", "no auto output: in fill"), seen);
    }

    /** What the north face lets through; then a tick offers a silk in the output to the crate there. */
    private String northAccess(MachineSavedData.State loom) {
        // Seeds one silk in the output each call so extract and push have something to move.
        loom.setItem(3, stack("kubejs:spirit_silk", 1));
        var items = world.level.getCapability(Capabilities.ItemHandler.BLOCK, MACHINE, Direction.NORTH);
        var fluids = world.level.getCapability(Capabilities.FluidHandler.BLOCK, MACHINE, Direction.NORTH);
        // Insert, fill, extract and drain are all simulated, so only the tick below changes state.
        String passed = (items.insertItem(0, stack(SILK, 1), true).isEmpty() ? " in" : "")
                + (fluids.fill(liquidKi(100), FluidAction.SIMULATE) == 100 ? " fill" : "")
                + (items.extractItem(1, 1, true).isEmpty() ? "" : " out")
                + (fluids.drain(100, FluidAction.SIMULATE).getAmount() == 100 ? " drain" : "");
        Host.tick(world.server, 1);
        // push means the output slot was empty after the tick, so the silk went into the north
        // crate.
        return passed + (loom.getItem(3).isEmpty() ? " push" : "");
    }
}
