/*
 * Checks Ki storage and what all power blocks share: vault banks, the power menu and its buttons,
 * which faces let Ki in or out through the energy capability, what breaking a block drops, and
 * what survives a server restart. It reuses PowerMachinesTest's static helpers to place blocks,
 * fetch capabilities and seed PowerSavedData and UpgradeSavedData state. Results are mostly joined
 * into one string per test so a single assertion compares every case in the order the loops visit
 * them.
 */
package com.altarel.kicultivationmachinery.power;

import static com.altarel.kicultivationmachinery.ModContent.*;
import static com.altarel.kicultivationmachinery.power.PowerMachinesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.altarel.kicultivationmachinery.*;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;
import standin.*;

/** Jobs 14, 16, 20, 21 and 25: storage, power menus, the energy capability, drops and persistence. */
class PowerStorageTest {
    /**
     * The nine power block kinds in a fixed order: three processors, two generators, the reservoir
     * and three vault tiers; the menu and flow tests match their expected strings to this order.
     */
    private static List<Block> kinds() {
        return List.of(KI_INFUSER.get(), KI_FORGE.get(), KI_PLATE_PRESS.get(), LIQUID_KI_DYNAMO.get(), ASTRAL_KI_SIPHON.get(),
                MERIDIAN_RESERVOIR.get(), LESSER_KI_VAULT.get(), GREATER_KI_VAULT.get(), SUPREME_KI_VAULT.get());
    }

    /** "received/extracted" for 10 Ki offered and asked, simulated. */
    private static String flow(IEnergyStorage ki) { return ki.receiveEnergy(10, true) + "/" + ki.extractEnergy(10, true) + " "; }

    /**
     * Treats every entity in the level as a dropped item; the tests clear the list between breaks
     * so each assertion sees only the new drops.
     */
    private static List<String> drops(ServerLevel level) { return level.entities.stream().map(e -> ((ItemEntity) e).getItem().toString()).toList(); }

    @Test
    void vaultBanksStoreKiMinedVaultsCarryItAndStorageMenusHandUpgradesBack() {
        TestWorld w = new TestWorld();
        // Four lesser vaults placed in a 2x2 square at y 64 join into one bank.
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) use(w, new ItemStack(LESSER_KI_VAULT_ITEM.get()), new BlockPos(x, 63, z));
        // 20,000,000 offered through one member's top face stores 16,000,000, four vaults at
        // 4,000,000 each, and another member reports the same bank total.
        assertEquals(16_000_000, energy(w.level, new BlockPos(1, 64, 1), Direction.UP).receiveEnergy(20_000_000, false));
        assertEquals(16_000_000, energy(w.level, new BlockPos(0, 64, 0), null).getEnergyStored());
        w.player.getInventory().items.set(0, new ItemStack(Items.DIAMOND_PICKAXE));
        // Mining uses a pickaxe in slot 0; the mined vault's item then shows its 4,000,000 share
        // in the tooltip.
        Actions.breakBlock(w.player, new BlockPos(0, 64, 0));
        ItemStack mined = ((ItemEntity) w.level.entities.getLast()).getItem();
        assertTrue(mined.getTooltipLines(Item.TooltipContext.EMPTY, w.player, TooltipFlag.NORMAL).stream().anyMatch(line -> line.getString().equals("4,000,000 / 4,000,000 Ki")));
        Host.tick(w.server, 1);
        // Placed again on its own at (-3, 64, 0), the vault holds the 4,000,000 it carried.
        assertEquals(4_000_000, energy(w.level, use(w, mined, new BlockPos(-3, 63, 0)), null).getEnergyStored());

        BlockPos reservoir = set(w.level, MERIDIAN_RESERVOIR.get(), 3, 64, 0);
        upgrades(w.level, reservoir, SPEED_UPGRADE_2.get());
        // An empty-hand use on the reservoir puts its Speed 2 upgrade into the player's first
        // inventory slot and leaves its upgrade slots empty.
        use(w, ItemStack.EMPTY, reservoir);
        assertEquals(SPEED_UPGRADE_2.get(), w.player.getInventory().items.get(0).getItem());
        assertTrue(upgrades(w.level, reservoir).isEmpty());
    }

    @Test
    void onlyFullBoxesOfOneTierUpToThreePerAxisFormABank() {
        TestWorld w = new TestWorld();
        Block greater = GREATER_KI_VAULT.get();
        // Five layouts, each at its own height: a full 2x2x2 box at 70, a row of four at 80, a row
        // of three at 90, an L of three at 100, and a greater vault beside a lesser one at 110.
        for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++) set(w.level, greater, x, 70 + y, z);
        for (int x = 0; x < 4; x++) set(w.level, greater, x, 80, 0);
        for (int x = 0; x < 3; x++) set(w.level, greater, x, 90, 0);
        set(w.level, greater, 0, 100, 0); set(w.level, greater, 1, 100, 0); set(w.level, greater, 0, 100, 1);
        set(w.level, greater, 0, 110, 0); set(w.level, LESSER_KI_VAULT.get(), 1, 110, 0);
        String banks = "";
        // Dividing the capacity read at each layout's corner by 64,000,000, one greater vault's
        // worth going by the results, gives how many vaults joined: the box and the 3-row join,
        // while the 4-row, the L and the mixed pair stay single.
        for (int y = 70; y <= 110; y += 10) banks += energy(w.level, new BlockPos(0, y, 0), null).getMaxEnergyStored() / 64_000_000 + " ";
        assertEquals("8 1 3 1 1 ", banks); // 2x2x2 box, 4-long row, 3-long row, L shape, mixed tiers
    }

    @Test
    void powerMenusShowEachKindsDataWithLongHalvesAndTheirButtonsChangeIt() {
        TestWorld w = new TestWorld();
        Host.startClient(w.player);
        // A 3x3x3 box of supreme vaults, the largest bank three per axis allows.
        for (int x = 2; x < 5; x++) for (int y = 64; y < 67; y++) for (int z = 2; z < 5; z++) set(w.level, SUPREME_KI_VAULT.get(), x, y, z);
        // Seven offers of 1,000,000,000 store 7,000,000,000, past what an int holds, so the last
        // menu row checks Ki beyond that range.
        for (int i = 0; i < 7; i++) energy(w.level, new BlockPos(2, 64, 2), null).receiveEnergy(1_000_000_000, false);
        // Each row is stored/capacity, progress/maxProgress, tank, rate and vault count in kinds()
        // order; the dynamo row follows from a 1,000 mB tank losing 1 mB and gaining 2,000 Ki in
        // one tick.
        String[] expected = {"0/500000 0/200 0 0 x1", "0/1000000 0/300 0 0 x1", "0/750000 0/120 0 0 x1", "2000/2000000 0/0 999 2000 x1",
                "128/8000000 0/0 0 128 x1", "0/64000000 0/0 0 0 x1", "0/4000000 0/0 0 0 x1", "0/64000000 0/0 0 0 x1", "7000000000/27000000000 0/0 0 0 x27"};
        for (int i = 0; i < 9; i++) {
            // The first eight kinds go in a row at z -2; the ninth is read through a corner of the
            // 27-vault bank instead of a lone block.
            BlockPos pos = i < 8 ? set(w.level, kinds().get(i), -4 + i, 64, -2) : new BlockPos(4, 64, 4);
            state(w.level, pos).fillTank(i == 3 ? 1000 : 0);
            use(w, ItemStack.EMPTY, pos);
            // The tick sends the menu data to the client before it is read.
            Host.tick(w.server, 1);
            PowerMachineMenu menu = (PowerMachineMenu) Minecraft.getInstance().player.containerMenu;
            assertEquals(expected[i], menu.storedKi() + "/" + menu.capacity() + " " + menu.progress() + "/" + menu.maxProgress() + " " + menu.tank() + " " + menu.rate() + " x" + menu.vaultBlocks());
            // 42 is 40 plus NORTH's ordinal, the face button id ProcessingMachinesTest builds;
            // after both clicks the assertion expects north OFF, south still BOTH, auto input on
            // and auto output off.
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 42);
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 61);
            assertEquals("OFF BOTH true false", menu.sideMode(Direction.NORTH) + " " + menu.sideMode(Direction.SOUTH) + " " + menu.autoInput() + " " + menu.autoOutput());
        }
    }

    @Test
    void processorsOnlyTakeGeneratorsOnlyGiveStorageDoesBothAllGatedBySideModesAndAutoFlags() {
        TestWorld w = new TestWorld();
        String flows = "";
        for (int i = 0; i < 9; i++) {
            // flow only simulates, so the Ki set here is never used up and every kind offers the
            // same stored amount.
            BlockPos pos = set(w.level, kinds().get(i), -4 + i, 64, 0);
            state(w.level, pos).setKi(5000, 5000);
            flows += flow(energy(w.level, pos, Direction.NORTH));
        }
        // Processors only receive, the dynamo and siphon only give, and the reservoir and vaults
        // do both through a default north face.
        assertEquals("10/0 10/0 10/0 0/10 0/10 10/10 10/10 10/10 10/10 ", flows);
        for (BlockPos pos : List.of(new BlockPos(1, 64, 0), new BlockPos(4, 64, 0))) { // the reservoir, the supreme vault
            PowerSavedData.State s = state(w.level, pos);
            flows = "";
            for (int i = 0; i < 3; i++) { // the top face cycles to OFF, INPUT, OUTPUT
                s.cycleSideMode(Direction.UP);
                flows += flow(energy(w.level, pos, Direction.UP));
            }
            // The bottom face is untouched and still passes both ways.
            flows += flow(energy(w.level, pos, Direction.DOWN));
            s.setAutoInput(false);
            s.setAutoOutput(false);
            // With both auto flags off, the bottom face and a face-less request both pass nothing.
            flows += flow(energy(w.level, pos, Direction.DOWN)) + flow(energy(w.level, pos, null));
            // The position is the failure message, telling which of the two blocks failed.
            assertEquals("0/0 10/0 0/10 10/10 0/0 0/0 ", flows, pos.toString());
        }
    }

    @Test
    void breakingAMachineDropsContentsAndUpgradesOnceAndAVaultOnlyUpgradesAndItself() {
        TestWorld w = new TestWorld();
        BlockPos infuser = use(w, new ItemStack(KI_INFUSER_ITEM.get()), new BlockPos(1, 63, 0));
        state(w.level, infuser).setItem(0, new ItemStack(Items.IRON_INGOT, 5));
        state(w.level, infuser).setItem(1, new ItemStack(KI_INFUSED_IRON_INGOT.get(), 2));
        // Speed 3 goes into the infuser's slot 0; the vault gets Efficiency 3 below.
        upgrades(w.level, infuser, SPEED_UPGRADE_3.get());
        BlockPos vault = use(w, new ItemStack(LESSER_KI_VAULT_ITEM.get()), new BlockPos(-1, 63, 0));
        upgrades(w.level, vault, EFFICIENCY_UPGRADE_3.get());
        w.player.getInventory().items.set(0, new ItemStack(Items.DIAMOND_PICKAXE));
        Actions.breakBlock(w.player, infuser);
        Host.tick(w.server, 2);
        // The infuser's input stack, output stack, upgrade and a block item each drop once.
        assertEquals(List.of("5 minecraft:iron_ingot", "2 ki_cultivation_machinery:ki_infused_iron_ingot",
                "1 ki_cultivation_machinery:speed_upgrade_3", "1 ki_cultivation_machinery:ki_forge"), drops(w.level));
        w.level.entities.clear();
        Actions.breakBlock(w.player, vault);
        Host.tick(w.server, 2);
        // The vault drops only its upgrade and its own item.
        assertEquals(List.of("1 ki_cultivation_machinery:efficiency_upgrade_3", "1 ki_cultivation_machinery:lesser_ki_vault"), drops(w.level));
        w.level.entities.clear();
        infuser = use(w, new ItemStack(KI_INFUSER_ITEM.get()), new BlockPos(1, 63, 0));
        state(w.level, infuser).setItem(0, new ItemStack(Items.IRON_INGOT, 5));
        upgrades(w.level, infuser, SPEED_UPGRADE_3.get());
        w.level.removeBlock(infuser, false); // an explosion or a command: no break event
        Host.tick(w.server, 1);
        // Without a break event the contents and upgrade still drop, but no block item, and the
        // upgrade slots are emptied.
        assertEquals(List.of("5 minecraft:iron_ingot", "1 ki_cultivation_machinery:speed_upgrade_3"), drops(w.level));
        assertTrue(UpgradeSavedData.get(w.level).getOrCreate(infuser).isEmpty());
    }

    @Test
    void powerStateSurvivesASaveAndReload() {
        var storage = Host.newStorage();
        // Two server starts on the same storage: the first writes state and stops, the second
        // reads it back.
        for (int run = 0; run < 2; run++) {
            MinecraftServer server = Host.startServer(storage);
            ServerLevel level = server.overworld();
            // Both runs set the blocks at the same positions; in the second run the values checked
            // are the ones saved by the first.
            BlockPos infuser = set(level, KI_INFUSER.get(), 0, 64, 0), dynamo = set(level, LIQUID_KI_DYNAMO.get(), 2, 64, 0);
            PowerSavedData.State s = state(level, infuser);
            if (run == 0) {
                energy(level, infuser, null).receiveEnergy(12_345, false);
                s.setItem(0, new ItemStack(Items.GOLD_INGOT, 7));
                // One cycle from the default BOTH makes west OFF; east is left at BOTH for
                // comparison.
                s.cycleSideMode(Direction.WEST);
                s.setAutoOutput(false);
                upgrades(level, infuser, EFFICIENCY_UPGRADE_2.get());
                state(level, dynamo).fillTank(4321);
                // The second run starts from what this stop leaves in storage.
                server.stopServer();
            } else {
                assertEquals("12345 7 minecraft:gold_ingot OFF BOTH false true 4321 efficiency_upgrade_2", energy(level, infuser, null).getEnergyStored() + " "
                        + items(level, infuser).getStackInSlot(0) + " " + s.sideMode(Direction.WEST) + " " + s.sideMode(Direction.EAST) + " " + s.autoOutput()
                        + " " + s.autoInput() + " " + state(level, dynamo).tank() + " " + upgrades(level, infuser).getItem(0).getItem().toString().split(":")[1]);
            }
        }
    }
}
