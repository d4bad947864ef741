/*
 * Provides shared helpers for screen tests and checks the mod's screens against live server state.
 * The helpers start a world with a connected client, place blocks by using items on the stone
 * floor at y 63, and open a block with an empty-hand use at y 64. They also read the client's open
 * menu or painted pixels. Each test sets server state, opens a screen and clicks at fixed offsets
 * from the panel's corner. It then checks that the server's saved data changed and that the client
 * menu mirrors it, and screenshots are written under target/screens.
 */
package com.altarel.kicultivationmachinery.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.kicultivationmachinery.CultivatorSavedData;
import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.PowerSavedData;
import com.altarel.kicultivationmachinery.TestWorld;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;
import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;
import com.altarel.kicultivationmachinery.network.ClientChannelNames;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Actions;
import standin.ClientSide;
import standin.Host;

/** Screens are centred in the 480x300 GUI window, so each panel's corner is fixed per screen. */
class ScreensTest {
    static final MachineSavedData.SideMode OFF = MachineSavedData.SideMode.OFF;

    @AfterEach
    void disconnect() { ClientSide.stop(); }

    /**
     * The client connects as the TestWorld's single player; disconnect stops it after every test.
     */
    static TestWorld worldWithClient() {
        TestWorld world = new TestWorld();
        Host.startClient(world.player);
        return world;
    }

    static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    static void use(TestWorld world, ItemStack stack, int x, int y, int z) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The item is always used from the main hand on the top face of the target block.
        Actions.useItemOn(world.player, InteractionHand.MAIN_HAND, new BlockPos(x, y, z), Direction.UP);
    }

    static void place(TestWorld world, Item item, int x, int z) {
        // Using the item on the floor at y 63 puts the new block at y 64, which is why every later
        // lookup and open uses y 64.
        use(world, new ItemStack(item), x, 63, z);
    }

    static void open(TestWorld world, int x, int z) {
        // An empty hand on the placed block opens its menu, followed by one client tick before any
        // click.
        use(world, ItemStack.EMPTY, x, 64, z);
        ClientSide.tick();
    }

    @SuppressWarnings("unchecked")
    static <T> T clientMenu() { return (T) Minecraft.getInstance().player.containerMenu; }

    static void png(String name) {
        ClientSide.tick();
        // One client tick runs first, then the frame is written to target/screens/<name>.png.
        ClientSide.paintTo(Path.of("target", "screens", name + ".png"));
    }

    /**
     * Each call paints a new frame and returns the ARGB value at that GUI coordinate.
     */
    static int pixel(int x, int y) { return ClientSide.paint().getRGB(x, y); }

    @Test
    void screensShowTheServersLiveValuesAndSendTheirButtonClicks() {
        TestWorld world = worldWithClient();
        // All 15 of the mod's menu types must have a screen registered, matching the 15 menus
        // counted when the mod loads.
        assertEquals(15, MenuScreens.registeredTypes().stream().filter(type -> BuiltInRegistries.MENU.getKey(type).getNamespace().equals(KiCultivationMachinery.MOD_ID)).count());

        // Cultivator at (77, 10): buffer after a player stood on it; tier, power and signal buttons.
        world.player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(20_000, 100_000));
        place(world, ModContent.KI_CRYSTAL_CULTIVATOR_ITEM.get(), 2, 0);
        // The player stands on top of the cultivator (y 65 is the top of a block at y 64) for 30
        // ticks with 20,000 Ki, then moves back off before opening it.
        world.player.setPos(2.5, 65, 0.5);
        Host.tick(world.server, 30);
        world.player.setPos(0.5, 64, 0.5);
        open(world, 2, 0);
        CultivatorMenu cultivator = clientMenu();
        // Cultivator settings are keyed by the block position at y 64.
        CultivatorSavedData.Settings settings = CultivatorSavedData.get(world.level).get(new BlockPos(2, 64, 0));
        assertTrue(settings.buffer() > 0);
        assertEquals(settings.buffer(), cultivator.buffer());
        // The tier, power and signal clicks must leave tier 1, the machine disabled and redstone
        // mode 1.
        ClientSide.click(77 + 100, 10 + 70, 0);
        ClientSide.click(77 + 50, 10 + 125, 0);
        ClientSide.click(77 + 160, 10 + 125, 0);
        settings = CultivatorSavedData.get(world.level).get(new BlockPos(2, 64, 0));
        assertEquals(1, settings.tier());
        assertFalse(settings.enabled());
        assertEquals(1, settings.redstoneMode());
        assertEquals(0xFFAF70FF, pixel(77 + 84, 10 + 54)); // the selected tier's frame, now Greater's
        png("cultivator");
        // Escape closes the screen before the next block is placed.
        ClientSide.key(GLFW.GLFW_KEY_ESCAPE);

        // Spirit Loom at (77, 38): tank from a bucket; side page, the Up face and Auto Input.
        place(world, ModContent.SPIRIT_LOOM_ITEM.get(), -2, 0);
        // Using a liquid Ki bucket on the loom fills its tank with 1000 mB, one bucket.
        use(world, new ItemStack(item("kubejs:liquid_ki_bucket")), -2, 64, 0);
        open(world, -2, 0);
        ProcessingMachineMenu loom = clientMenu();
        assertEquals(1000, loom.tank());
        png("spirit_loom");
        // The button at (305, 14) opens the side page; the next clicks hit the Up face and Auto
        // Input.
        ClientSide.click(77 + 305, 38 + 14, 0);
        ClientSide.click(77 + 165, 38 + 57, 0);
        ClientSide.click(77 + 100, 38 + 190, 0);
        MachineSavedData.State loomState = MachineSavedData.get(world.level).get(new BlockPos(-2, 64, 0));
        assertEquals(OFF, loomState.sideMode(Direction.UP));
        assertFalse(loomState.autoInput());
        ClientSide.key(GLFW.GLFW_KEY_ESCAPE);

        // Liquid Ki Dynamo at (77, 35): Ki, tank and rate after ten ticks; the West face.
        place(world, ModContent.LIQUID_KI_DYNAMO_ITEM.get(), -2, 2);
        use(world, new ItemStack(item("kubejs:liquid_ki_bucket")), -2, 64, 2);
        // Ten server ticks run with the tank filled, so the dynamo has converted some Ki before
        // the screen opens.
        Host.tick(world.server, 10);
        open(world, -2, 2);
        PowerMachineMenu dynamo = clientMenu();
        PowerSavedData.State dynamoState = PowerSavedData.get(world.level).get(new BlockPos(-2, 64, 2));
        assertTrue(dynamoState.ki() > 0);
        // The client menu must show the same Ki as the server state.
        assertEquals(dynamoState.ki(), dynamo.storedKi());
        assertEquals(2000, dynamo.rate());
        png("dynamo");
        ClientSide.click(77 + 305, 35 + 14, 0);
        ClientSide.click(77 + 111, 35 + 103, 0);
        assertEquals(OFF, dynamoState.sideMode(Direction.WEST));
        ClientSide.key(GLFW.GLFW_KEY_ESCAPE);

        // Crystal interface at (77, 13): + NEW and INPUT/OUTPUT.
        place(world, ModContent.LESSER_CRYSTAL_INTERFACE_ITEM.get(), 0, -2);
        open(world, 0, -2);
        // + NEW creates channel 1 and assigns it; the INPUT/OUTPUT click then switches the
        // interface to output.
        ClientSide.click(77 + 183, 13 + 94, 0);
        ClientSide.click(77 + 183, 13 + 62, 0);
        PowerSavedData.State crystalState = PowerSavedData.get(world.level).get(new BlockPos(0, 64, -2));
        assertEquals(1, crystalState.channel());
        assertTrue(crystalState.outputMode());
        // The client's name list gives the first channel its default name.
        assertEquals("Channel 1", ClientChannelNames.get(ClientChannelNames.ids().get(0)));
        png("crystal_interface");
    }

    @Test
    void vaultBankBarShowsBothHalvesOfTheLongKi() {
        TestWorld world = worldWithClient();
        CompoundTag full = new CompoundTag();
        full.putInt("StoredKi", 1_000_000_000);
        // Six supreme vaults fill x 1..3 by z 2..3; only the three at z 2 carry 1,000,000,000
        // stored Ki each, so 3 × 1,000,000,000 out of 6 × 1,000,000,000.
        for (int x = 1; x <= 3; x++) for (int z = 2; z <= 3; z++) {
            ItemStack vault = new ItemStack(ModContent.SUPREME_KI_VAULT_ITEM.get());
            if (z == 2) vault.set(DataComponents.CUSTOM_DATA, CustomData.of(full));
            use(world, vault, x, 63, z);
        }
        // Opening any one of the six blocks shows the whole bank.
        open(world, 1, 2);
        PowerMachineMenu bank = clientMenu();
        assertEquals(6, bank.vaultBlocks());
        assertEquals(3_000_000_000L, bank.storedKi()); // low half above Integer.MAX_VALUE
        assertEquals(6_000_000_000L, bank.capacity()); // high half 1
        // 168 px * 3/6 = 84 px filled from x + 28 (panel at 77, 35).
        assertEquals(0xFF45E7DC, pixel(77 + 28 + 83, 35 + 60));
        // The pixel at offset 84 already has the empty colour, so the fill covers pixels 0..83 and
        // stops exactly at half.
        assertEquals(0xFF080C12, pixel(77 + 28 + 84, 35 + 60));
        png("vault_bank");
    }

    @Test
    void sidePageSwallowsSlotClicksKeysAndThrows() {
        TestWorld world = worldWithClient();
        Item silk = item("kubejs:spider_silk");
        // Slot 9 is the first main-inventory slot above the hotbar; four silk are put there.
        world.player.getInventory().setItem(9, new ItemStack(silk, 4));
        place(world, ModContent.SPIRIT_LOOM_ITEM.get(), 2, 0);
        open(world, 2, 0);
        // The button at (305, 14) opens the side page before the slot is clicked.
        ClientSide.click(77 + 305, 38 + 14, 0);
        ClientSide.click(77 + 42, 38 + 149, 0); // where the first inventory slot is
        ClientSide.shiftClick(77 + 42, 38 + 149);
        // E normally closes a container screen; on the side page it must leave the screen open.
        ClientSide.key(GLFW.GLFW_KEY_E);
        assertTrue(ClientSide.screen() instanceof ProcessingMachineScreen);
        // The click, shift-click and key leave all four silk in place and the cursor empty.
        assertEquals(4, world.player.getInventory().getItem(9).getCount());
        assertTrue(world.player.containerMenu.getCarried().isEmpty());

        ClientSide.click(77 + 305, 38 + 14, 0); // back: the same click picks the silk up
        ClientSide.click(77 + 42, 38 + 149, 0);
        assertSame(silk, world.player.containerMenu.getCarried().getItem());
        // The side page is opened again while the silk is on the cursor, so the outside click
        // below must not drop it.
        ClientSide.click(77 + 305, 38 + 14, 0);
        ClientSide.click(5, 5, 0); // outside the panel: would throw the carried silk
        assertEquals(4, world.player.containerMenu.getCarried().getCount());
        // No item entity exists, so nothing was thrown into the world.
        assertTrue(world.level.entities.isEmpty());
    }
}
