/*
 * Tests the cultivator menu against a server world, with a started client where screens or
 * client-side button clicks are involved. Menu buttons change the settings stored in
 * CultivatorSavedData, upgrade slots accept only upgrades and feed the speed and efficiency
 * readouts, and breaking the block closes the menu and drops its upgrades. The tests also check
 * when the menu refuses to open, the distance at which it closes, and that settings and slots
 * persist when a server restarts on the same storage.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.kicultivationmachinery.client.CultivatorScreen;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.ClientSide;
import standin.Host;

class CultivatorMenuTest {
    /**
     * The block sits at (2, 64, 0), so its centre is at x 2.5; the distance cases below are
     * measured from there.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 0);

    /**
     * Sends each button id as a client inventory button click for the player's open container, so
     * a client must already be started.
     */
    private static void press(ServerPlayer player, int... buttons) {
        for (int button : buttons) Minecraft.getInstance().gameMode.handleInventoryButtonClick(player.containerMenu.containerId, button);
    }

    @Test
    void rightClickOpensTheMenuWhoseButtonsAndUpgradeSlotsWorkAndBreakingDropsTheUpgrades() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player;
        Host.startClient(player);
        world.level.setBlockAndUpdate(POS, ModContent.KI_CRYSTAL_CULTIVATOR.get().defaultBlockState());
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        assertInstanceOf(CultivatorScreen.class, ClientSide.screen());
        CultivatorMenu client = assertInstanceOf(CultivatorMenu.class, Minecraft.getInstance().player.containerMenu);

        // The expected settings show that button 2 picks tier 2, button 10 turns enabled off, and
        // each press of 20 steps the redstone mode, here from 0 to 1 to 2.
        press(player, 2, 10, 20, 20);
        assertEquals(new CultivatorSavedData.Settings(2, false, 2, 0), CultivatorSavedData.get(world.level).get(POS));
        assertEquals("2 false 2", client.selectedTier() + " " + client.enabled() + " " + client.redstoneMode());
        // Button 0 selects tier 0, button 10 turns enabled back on, and one more press of 20 wraps
        // the redstone mode from 2 back to 0.
        press(player, 0, 10, 20);
        assertEquals(new CultivatorSavedData.Settings(0, true, 0, 0), CultivatorSavedData.get(world.level).get(POS));

        player.getInventory().setItem(0, new ItemStack(ModContent.SPEED_UPGRADE_2.get()));
        player.getInventory().setItem(1, new ItemStack(Items.DIAMOND));
        // Menu slots 31, 32 and 33 hold inventory slots 0, 1 and 2, so these shift-clicks move the
        // upgrade and the diamond out of the hotbar.
        Actions.click(player, 31, 0, ClickType.QUICK_MOVE);
        Actions.click(player, 32, 0, ClickType.QUICK_MOVE);
        assertTrue(player.containerMenu.getSlot(0).getItem().is(ModContent.SPEED_UPGRADE_2.get()));
        assertTrue(player.getInventory().getItem(1).is(Items.DIAMOND), "only upgrades shift-click in");
        // Picks up the diamond, tries to put it into upgrade slot 1, then returns it to slot 32 so
        // the cursor is empty again.
        Actions.click(player, 32, 0, ClickType.PICKUP);
        Actions.click(player, 1, 0, ClickType.PICKUP);
        assertTrue(player.containerMenu.getSlot(1).getItem().isEmpty(), "an upgrade slot refuses a diamond");
        Actions.click(player, 32, 0, ClickType.PICKUP);
        // With only the speed II upgrade installed, the client reads a speed multiplier of 2.5.
        assertEquals(2.5, client.speedMultiplier());

        player.getInventory().setItem(2, new ItemStack(ModContent.EFFICIENCY_UPGRADE_2.get()));
        Actions.click(player, 33, 0, ClickType.QUICK_MOVE);
        // Shift-clicking upgrade slot 0 sends the speed upgrade to inventory slot 8, the last
        // hotbar slot, and leaves the efficiency upgrade in its slot.
        Actions.click(player, 0, 0, ClickType.QUICK_MOVE);
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty());
        assertTrue(player.getInventory().getItem(8).is(ModContent.SPEED_UPGRADE_2.get()), "shift-click out fills from the last menu slot");
        // Efficiency II alone gives 30 percent; the reload test shows that efficiency III gives
        // 50.
        assertEquals(30, client.efficiencyPercent());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        Actions.breakBlock(player, POS);
        world.server.tickServer();
        assertNull(player.containerMenu);
        assertNull(ClientSide.screen());
        assertEquals(1, world.level.entities.stream().filter(e -> e instanceof ItemEntity drop && drop.getItem().is(ModContent.EFFICIENCY_UPGRADE_2.get())).count());
        world.server.stopServer();
    }

    @Test
    void menuStaysShutForSneakingOffHandAndTimeToolsAndClosesBeyondEightBlocks() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player;
        world.level.setBlockAndUpdate(POS, ModContent.LEGACY_CULTIVATOR.get().defaultBlockState());
        // None of the sneaking, off-hand or time-tool uses may leave a container open; the same
        // block then opens for an empty main hand.
        player.setShiftKeyDown(true);
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        assertNull(player.containerMenu, "sneaking");
        player.setShiftKeyDown(false);
        Actions.useItemOn(player, InteractionHand.OFF_HAND, POS, Direction.UP);
        assertNull(player.containerMenu, "off hand");
        // Both tools are looked up by registry id and held in the main hand, and neither may open
        // the menu.
        for (String tool : new String[] {"tiab:time_in_a_bottle", "justdirethings:time_wand"}) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tool))));
            Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
            assertNull(player.containerMenu, tool);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        assertInstanceOf(CultivatorMenu.class, player.containerMenu, "the legacy block opens the menu too");

        // The block's centre is at x 2.5, so x 10.4 is 7.9 blocks away and keeps the menu open,
        // while x 10.6 is 8.1 blocks away and closes it on the next tick.
        player.setPos(10.4, 64.5, 0.5);
        world.server.tickServer();
        assertInstanceOf(CultivatorMenu.class, player.containerMenu, "7.9 blocks away");
        player.setPos(10.6, 64.5, 0.5);
        world.server.tickServer();
        assertNull(player.containerMenu, "8.1 blocks away");
    }

    @Test
    void cultivatorSettingsAndUpgradeSlotsSurviveAWorldReload() {
        // Both server starts share this storage, so the second server loads what the first one
        // saved when it stopped.
        var storage = Host.newStorage();
        var server = Host.startServer(storage);
        ServerPlayer player = Host.join(server, server.overworld(), "Keeper", 0.5, 64, 0.5);
        server.overworld().setBlockAndUpdate(POS, ModContent.KI_CRYSTAL_CULTIVATOR.get().defaultBlockState());
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        // With no client started, buttons are clicked on the server menu directly: tier 1, enabled
        // off, redstone mode 1.
        for (int button : new int[] {1, 10, 20}) player.containerMenu.clickMenuButton(player, button);
        player.getInventory().setItem(0, new ItemStack(ModContent.EFFICIENCY_UPGRADE_3.get()));
        Actions.click(player, 31, 0, ClickType.QUICK_MOVE);
        server.stopServer();

        var reloaded = Host.startServer(storage);
        player = Host.join(reloaded, reloaded.overworld(), "Keeper", 0.5, 64, 0.5);
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        CultivatorMenu menu = assertInstanceOf(CultivatorMenu.class, player.containerMenu);
        // The efficiency III upgrade in slot 0 still reads as 50 percent after the reload.
        assertEquals("1 false 1 50", menu.selectedTier() + " " + menu.enabled() + " " + menu.redstoneMode() + " " + menu.efficiencyPercent());
        assertTrue(menu.getSlot(0).getItem().is(ModContent.EFFICIENCY_UPGRADE_3.get()));
    }
}
