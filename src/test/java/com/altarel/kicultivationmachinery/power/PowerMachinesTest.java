/*
 * Drives the Ki-powered machines in a test world: a player places a block or the test sets one, Ki
 * and items go in through the same energy and item capabilities pipes would use, and the server is
 * ticked a counted number of steps so recipe time, Ki cost and upgrade scaling are checked to the
 * tick. The static helpers are imported by PowerStorageTest, so both test classes share them.
 * Machine state is read from PowerSavedData and upgrade slots from UpgradeSavedData by block
 * position, which is how tests seed or inspect it without a menu.
 */
package com.altarel.kicultivationmachinery.power;

import static com.altarel.kicultivationmachinery.ModContent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.altarel.kicultivationmachinery.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.*;

/** Jobs 9-13 and 15: processing machines and generators (the helpers serve PowerStorageTest too). */
class PowerMachinesTest {
    /**
     * Looks an item up by its full id string, such as othermod:tin_plate from OtherModPlates.
     */
    static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    /** The player right-clicks the top of pos holding the stack (a block item places its block above). */
    static BlockPos use(TestWorld w, ItemStack stack, BlockPos pos) {
        // The stack goes into the main hand first because the use action acts with whatever that
        // hand holds; an empty stack is how the tests open a machine's menu.
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Actions.useItemOn(w.player, InteractionHand.MAIN_HAND, pos, Direction.UP);
        // Returns where a placed block ends up: clicking the top face of pos puts it one block
        // higher.
        return pos.above();
    }

    /**
     * Places the block without a player, so no item use runs, and hands back its position.
     */
    static BlockPos set(ServerLevel level, Block block, int x, int y, int z) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
        return new BlockPos(x, y, z);
    }

    /**
     * side picks the face the capability is asked through; null asks without a face, which
     * PowerStorageTest shows is still gated by the auto flags.
     */
    static IEnergyStorage energy(ServerLevel level, BlockPos pos, Direction side) { return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side); }
    static IItemHandler items(ServerLevel level, BlockPos pos) { return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null); }
    static PowerSavedData.State state(ServerLevel level, BlockPos pos) { return PowerSavedData.get(level).getOrCreate(pos); }

    /**
     * With no items given this only fetches the slots; each given item fills the slot of its
     * index, so the first argument goes to slot 0.
     */
    static UpgradeSavedData.Slots upgrades(ServerLevel level, BlockPos pos, Item... installed) {
        UpgradeSavedData.Slots slots = UpgradeSavedData.get(level).getOrCreate(pos);
        for (int i = 0; i < installed.length; i++) slots.setItem(i, new ItemStack(installed[i]));
        return slots;
    }

    /** The player places the machine; each input set is piped in with Ki to capacity; output and cost after time ticks. */
    private static void process(TestWorld w, Item machine, int time, int capacity, Object... inputsOutputCost) {
        // Every triple runs in this one machine at (1, 64, 0); it is never broken between recipes.
        BlockPos pos = use(w, new ItemStack(machine), new BlockPos(1, 63, 0));
        IItemHandler items = items(w.level, pos);
        // The output is taken to be the handler's last slot; inputs are filled from slot 0 upward.
        int out = items.getSlots() - 1;
        // Arguments come in triples: the input items, the expected output item and the Ki cost.
        for (int i = 0; i < inputsOutputCost.length; i += 3) {
            // Refilling to capacity before each recipe lets the check below subtract only this
            // recipe's cost, e.g. copper in the infuser leaves 500,000 - 35,000 = 465,000.
            energy(w.level, pos, Direction.NORTH).receiveEnergy(capacity, false);
            Item[] inputs = (Item[]) inputsOutputCost[i];
            for (int slot = 0; slot < inputs.length; slot++) items.insertItem(slot, new ItemStack(inputs[slot]), false);
            // Ticking to one short of the recipe time and checking the output is still empty, then
            // one more tick, pins the time exactly rather than just bounding it.
            Host.tick(w.server, time - 1);
            assertTrue(items.getStackInSlot(out).isEmpty());
            Host.tick(w.server, 1);
            // Extracting the whole output empties the slot, so the next triple has no stack to
            // merge into.
            assertEquals(inputsOutputCost[i + 1], items.extractItem(out, 64, false).getItem());
            assertEquals(capacity - (int) inputsOutputCost[i + 2], state(w.level, pos).ki());
        }
    }

    private static Item[] of(Item... items) { return items; }

    @Test
    void infuserInfusesEachMaterial() {
        // Infuser: 200 ticks each, with costs from 35,000 for copper up to 250,000 for netherite,
        // all within the 500,000 refilled each time.
        process(new TestWorld(), KI_INFUSER_ITEM.get(), 200, 500_000, of(Items.COPPER_INGOT), KI_INFUSED_COPPER_INGOT.get(), 35_000,
                of(Items.IRON_INGOT), KI_INFUSED_IRON_INGOT.get(), 50_000, of(Items.GOLD_INGOT), KI_INFUSED_GOLD_INGOT.get(), 75_000,
                of(Items.DIAMOND), KI_INFUSED_DIAMOND.get(), 125_000, of(Items.NETHERITE_INGOT), KI_INFUSED_NETHERITE_INGOT.get(), 250_000);
    }

    @Test
    void forgeMakesTheFiveAlloysFromEitherSlotOrder() {
        Item iron = KI_INFUSED_IRON_INGOT.get(), gold = KI_INFUSED_GOLD_INGOT.get(), diamond = KI_INFUSED_DIAMOND.get();
        // The pairs come in mixed orders, gold then copper and diamond then iron, so the forge is
        // shown matching an alloy whichever slot each ingredient sits in.
        process(new TestWorld(), KI_FORGE_ITEM.get(), 300, 1_000_000, of(iron, gold), HARMONIC_KI_ALLOY_INGOT.get(), 150_000,
                of(gold, KI_INFUSED_COPPER_INGOT.get()), CONDUCTIVE_MERIDIAN_ALLOY_INGOT.get(), 125_000, of(diamond, iron), ADAMANT_KI_ALLOY_INGOT.get(), 225_000,
                of(KI_INFUSED_NETHERITE_INGOT.get(), diamond), VOIDFORGED_KI_ALLOY_INGOT.get(), 400_000, of(diamond, gold), CELESTIAL_KI_ALLOY_INGOT.get(), 300_000);
    }

    @Test
    void platePressPressesOtherModsIngotsIntoTheirPlatesButNoPressurePlates() {
        TestWorld w = new TestWorld();
        // The tin and osmium pairs come from OtherModPlates, the osmium ingot from another
        // namespace, and a vanilla iron ingot pairs with othermod's iron plate; each pressing
        // costs 25,000 Ki and 120 ticks.
        process(w, KI_PLATE_PRESS_ITEM.get(), 120, 750_000, of(item("othermod:tin_ingot")), item("othermod:tin_plate"), 25_000,
                of(Items.IRON_INGOT), item("othermod:iron_plate"), 25_000, of(item("thirdmod:osmium_ingot")), item("othermod:osmium_plate"), 25_000);
        ItemStack pressurePlateIngot = new ItemStack(item("othermod:oak_pressure_ingot"));
        // A simulated insert that returns the very same stack accepted none of it, so an ingot
        // whose matching name is a pressure plate gets no recipe; the press is still at (1, 64, 0)
        // from process.
        assertSame(pressurePlateIngot, items(w.level, new BlockPos(1, 64, 0)).insertItem(0, pressurePlateIngot, true));
    }

    @Test
    void dynamoFillsFromBucketsAndPipesUpTo8000AndBurnsItsTank() {
        TestWorld w = new TestWorld();
        BlockPos pos = use(w, new ItemStack(LIQUID_KI_DYNAMO_ITEM.get()), new BlockPos(1, 63, 0));
        // A bucket used on the dynamo puts its 1,000 mB in and leaves an empty bucket in hand.
        use(w, new ItemStack(item("kubejs:liquid_ki_bucket")), pos);
        assertEquals(Items.BUCKET, w.player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        IFluidHandler pipe = w.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.EAST);
        FluidStack liquidKi = new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse("kubejs:liquid_ki")), 6500);
        // Pipes add 6,500 to the 1,000 from the bucket, reaching 7,500.
        assertEquals(6500, pipe.fill(liquidKi, IFluidHandler.FluidAction.EXECUTE));
        // Draining through a pipe face gives nothing, so the tank only fills from outside.
        assertTrue(pipe.drain(1000, IFluidHandler.FluidAction.EXECUTE).isEmpty());
        use(w, new ItemStack(item("kubejs:liquid_ki_bucket")), pos); // 7500: a whole bucket no longer fits
        assertEquals("The dynamo's Liquid Ki tank is full.", w.player.actionBar.getLast().getString());
        // Only the 500 mB of room left under 8,000 is taken from the 6,500 offered.
        assertEquals(500, pipe.fill(liquidKi, IFluidHandler.FluidAction.EXECUTE));
        // Ten ticks turn 10 mB into 20,000 Ki: 1 mB burned and 2,000 Ki made per tick with no
        // upgrades.
        Host.tick(w.server, 10);
        assertEquals("20000 7990", energy(w.level, pos, null).getEnergyStored() + " " + pipe.getFluidInTank(0).getAmount());
    }

    @Test
    void siphonRateFollowsTheDimension() {
        ResourceKey<Level> starlight = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("eternal_starlight:starlight"));
        ResourceKey<Level> twilight = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("twilightforest:twilight_forest"));
        // Starts with extra dimension keys; the expected string below follows the order
        // getAllLevels returns the levels in.
        MinecraftServer server = Host.startServer(Host.newStorage(), starlight, twilight, Level.NETHER);
        server.getAllLevels().forEach(level -> set(level, ASTRAL_KI_SIPHON.get(), 0, 64, 0));
        // One tick leaves each siphon holding one tick's output, so its stored Ki is that
        // dimension's per-tick rate.
        Host.tick(server, 1);
        String rates = "";
        for (ServerLevel level : server.getAllLevels()) rates += state(level, new BlockPos(0, 64, 0)).ki() + " ";
        assertEquals("128 2048 1024 512 ", rates); // overworld, starlight, twilight forest, nether
    }

    @Test
    void siphonMenuShowsTheRateItMakesWithAnEfficiencyUpgrade() {
        TestWorld w = new TestWorld();
        Host.startClient(w.player);
        BlockPos pos = set(w.level, ASTRAL_KI_SIPHON.get(), 1, 64, 0);
        // Speed 1 goes in slot 0 and Efficiency 3 in slot 1.
        upgrades(w.level, pos, SPEED_UPGRADE_1.get(), EFFICIENCY_UPGRADE_3.get());
        // An empty hand opens the siphon's menu; the tick lets the menu data reach the client
        // player.
        use(w, ItemStack.EMPTY, pos);
        Host.tick(w.server, 1);
        var menu = (com.altarel.kicultivationmachinery.menu.PowerMachineMenu) net.minecraft.client.Minecraft.getInstance().player.containerMenu;
        assertEquals("192 192", menu.rate() + " " + state(w.level, pos).ki()); // round(128 x 1.5), efficiency does not apply
    }

    @Test
    void legacyFurnaceBecomesAnInfuserKeepingItsState() {
        TestWorld w = new TestWorld();
        BlockPos pos = use(w, new ItemStack(MERIDIAN_FURNACE_ITEM.get()), new BlockPos(1, 63, 0));
        // The iron ingot is seeded into slot 0 of the furnace's power state before it converts.
        state(w.level, pos).setItem(0, new ItemStack(Items.IRON_INGOT));
        // One tick is enough for the block to become a Ki Infuser.
        Host.tick(w.server, 1);
        assertSame(KI_INFUSER.get(), w.level.getBlockState(pos).getBlock());
        // 50,000 Ki is exactly the infuser's iron cost, so finishing shows the converted block
        // kept the ingot and runs the same recipe.
        energy(w.level, pos, null).receiveEnergy(50_000, false);
        Host.tick(w.server, 200);
        assertEquals(KI_INFUSED_IRON_INGOT.get(), state(w.level, pos).getItem(1).getItem());
    }

    @Test
    void processingRoundsTimeUpAndResetsOnShortKiOrBlockedOutput() {
        TestWorld w = new TestWorld();
        BlockPos pos = set(w.level, KI_INFUSER.get(), 1, 64, 0);
        var upgrades = upgrades(w.level, pos, SPEED_UPGRADE_1.get(), EFFICIENCY_UPGRADE_1.get());
        PowerSavedData.State s = state(w.level, pos);
        // Three coppers, so input remains after the first craft for the later phases to restart
        // the recipe.
        s.setItem(0, new ItemStack(Items.COPPER_INGOT, 3));
        s.setKi(29_750, 500_000); // ceil(35,000 x 0.85), done in ceil(200 / 1.5) = 134 ticks
        // 133 ticks is one short of the 134 the speed upgrade gives, so nothing is out yet.
        Host.tick(w.server, 133);
        assertTrue(s.getItem(1).isEmpty());
        Host.tick(w.server, 1);
        // One ingot out and all 29,750 Ki spent.
        assertEquals("1 0", s.getItem(1).getCount() + " " + s.ki());

        s.setKi(29_750, 500_000);
        // Ten ticks of progress on the second copper before the upgrade comes out.
        Host.tick(w.server, 10);
        upgrades.removeItem(1, 1); // efficiency out: 35,000 needed
        // With efficiency gone the need is 35,000 but only 29,750 is stored, so this tick drops
        // progress to 0 instead of pausing it.
        Host.tick(w.server, 1);
        assertEquals(0, s.progress());
        upgrades.setItem(1, new ItemStack(EFFICIENCY_UPGRADE_1.get()));
        Host.tick(w.server, 5);
        // A full output stack blocks the result, so progress resets; Ki still reads 29,750 because
        // none was taken while the recipe was only in progress.
        s.setItem(1, new ItemStack(KI_INFUSED_COPPER_INGOT.get(), 64));
        Host.tick(w.server, 1);
        assertEquals("0 29750", s.progress() + " " + s.ki());
    }

    @Test
    void generatorsRunOnlyWhenTheWholeRateFits() {
        TestWorld w = new TestWorld();
        BlockPos dynamo = set(w.level, LIQUID_KI_DYNAMO.get(), 1, 64, 0);
        // Speed 1 and Efficiency 1 go on the dynamo; the siphon beside it has none.
        upgrades(w.level, dynamo, SPEED_UPGRADE_1.get(), EFFICIENCY_UPGRADE_1.get());
        PowerSavedData.State d = state(w.level, dynamo), s = state(w.level, set(w.level, ASTRAL_KI_SIPHON.get(), -1, 64, 0));
        // Two mB: one for the first tick and one left for the blocked tick.
        d.fillTank(2);
        Host.tick(w.server, 1);
        assertEquals(3529, d.ki()); // round(2000 x 1.5 / 0.85)
        // One Ki short of room for a full 3,529, so the dynamo has to make nothing rather than a
        // partial amount.
        d.setKi(2_000_000 - 3528, 2_000_000);
        // Likewise 127 of room against the siphon's 128.
        s.setKi(8_000_000 - 127, 8_000_000);
        Host.tick(w.server, 1);
        // Neither store moved and the dynamo's tank still holds 1 mB, so a generator that cannot
        // fit its rate burns no fuel.
        assertEquals("1996472 7999873 1", d.ki() + " " + s.ki() + " " + d.tank());
        d.setKi(0, 0);
        // Drains the last mB, so the next tick has no fuel.
        d.drainTank(1);
        Host.tick(w.server, 1);
        assertEquals(0, d.ki()); // empty tank
    }
}
