/*
 * Checks item tooltips and names as the client shows them to its local player, using a world with
 * a connected client. A lesser vault is charged through its energy capability and mined with a
 * diamond pickaxe, and the dropped item must show the kept Ki. The other items are checked by
 * their full line list or by their first line after the name.
 */
package com.altarel.kicultivationmachinery.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.TestWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.ClientSide;

class TooltipTest {
    @AfterEach
    void disconnect() { ClientSide.stop(); }

    /** The lines after the name, as a hovered slot shows them to the local player. */
    static List<String> lines(ItemStack stack) {
        List<Component> tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
        // The first line is the item name, so skip(1) keeps only the lines below it.
        return tooltip.stream().skip(1).map(Component::getString).toList();
    }

    static String first(Item item) {
        // An item whose tooltip holds only its name makes get(0) throw.
        return lines(new ItemStack(item)).get(0);
    }

    @Test
    void tooltipsOfUpgradesVaultsMachinesAndCrystals() {
        TestWorld world = ScreensTest.worldWithClient();
        BlockPos vault = new BlockPos(2, 64, 2);
        ScreensTest.place(world, ModContent.LESSER_KI_VAULT_ITEM.get(), 2, 2);
        // 12,345 Ki goes in through the UP-face energy capability; false means the insert is real,
        // not simulated.
        world.level.getCapability(Capabilities.EnergyStorage.BLOCK, vault, Direction.UP).receiveEnergy(12_345, false);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        Actions.breakBlock(world.player, vault);
        // The drop is assumed to be the level's first entity, since the flat test world holds no
        // others.
        ItemStack mined = ((ItemEntity) world.level.entities.get(0)).getItem();
        // Amounts use grouping commas: 12,345 of a 4,000,000 capacity.
        assertEquals(List.of("12,345 / 4,000,000 Ki", "Physical Ki storage. Connect through cables or crystal interfaces.",
                "Retains stored Ki when mined with the correct pickaxe."), lines(mined));
        // An unfilled Greater vault shows 0 of its 64,000,000 capacity.
        assertEquals("0 / 64,000,000 Ki", first(ModContent.GREATER_KI_VAULT_ITEM.get()));
        // Both hover names are joined with a space so one assertion checks the mined vault and the
        // crystal.
        assertEquals("Lesser Ki Vault Lesser Ki Crystal", mined.getHoverName().getString() + " " + new ItemStack(ModContent.LESSER_KI_CRYSTAL.get()).getHoverName().getString());

        // The tier 2 speed upgrade reads x2.5, and every upgrade's second line carries the
        // installation note.
        assertEquals(List.of("Strongest installed speed tier applies: x2.5", "Install manually in one of four machine upgrade slots."),
                lines(new ItemStack(ModContent.SPEED_UPGRADE_2.get())));
        assertEquals("Strongest installed efficiency tier applies: 50% less Ki", first(ModContent.EFFICIENCY_UPGRADE_3.get()));
        assertEquals("Infuses metal ingots with networked Machine Ki. Accepts four machinery upgrades.", first(ModContent.KI_INFUSER_ITEM.get()));
        assertEquals("Contains the Ki of four Lesser Ki Crystals.", first(ModContent.GREATER_KI_CRYSTAL.get()));
        assertEquals("Legacy Supreme Ki Crystal", first(ModContent.LEGACY_SUPREME.get()));
    }
}
