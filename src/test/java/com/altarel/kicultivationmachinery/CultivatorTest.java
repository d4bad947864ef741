/*
 * Tests a cultivator block at (0, 64, 0) with a player standing on it. The cultivator draws the
 * player's Ki into a buffer kept per position in CultivatorSavedData. When the buffer covers the
 * selected tier's cost, it forms a crystal, which goes to the player or drops as an item when the
 * inventory is full. The cultivator also obeys its enabled and redstone settings, and upgrades
 * stored in UpgradeSavedData change the draw rate and the crystal cost.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Host;

class CultivatorTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private static int ki(TestWorld world) {
        return world.player.getData(ModAttachments.CULTIVATION.get()).ki();
    }

    private static int buffer(TestWorld world) {
        return CultivatorSavedData.get(world.level).get(POS).buffer();
    }

    private static long dropped(TestWorld world, Item item) {
        return world.level.entities.stream().filter(e -> e instanceof ItemEntity drop && drop.getItem().is(item)).count();
    }

    /**
     * Places the given cultivator at POS, stands the player on top of it and sets the player's Ki
     * to the given amount.
     */
    private static TestWorld standOn(net.minecraft.world.level.block.Block cultivator, int ki) {
        TestWorld world = new TestWorld();
        world.level.setBlockAndUpdate(POS, cultivator.defaultBlockState());
        world.player.setPos(0.5, 65, 0.5);
        world.player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(ki, 100_000));
        return world;
    }

    private static int held(TestWorld world, Item item) {
        return world.player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void playerStandingOnAPlacedCultivatorGetsALesserCrystalAndTheClientLearnsTheKi() {
        TestWorld world = new TestWorld();
        var player = world.player;
        Host.startClient(player);
        player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(1_500, 10_000));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.KI_CRYSTAL_CULTIVATOR_ITEM.get()));
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, new BlockPos(0, 63, 0), Direction.UP);
        player.setPos(0.5, 65, 0.5);

        // At 50 Ki per 4-tick step, 79 ticks give 19 steps and take 950 of the 1,500 Ki; the 80th
        // tick brings the buffer to 1,000, which forms a lesser crystal and empties the buffer.
        Host.tick(world.server, 79);
        assertEquals(550, ki(world));
        assertEquals(0, held(world, ModContent.LESSER_KI_CRYSTAL.get()));
        Host.tick(world.server, 1);
        assertEquals(500, ki(world));
        assertEquals(0, buffer(world));
        assertEquals(1, held(world, ModContent.LESSER_KI_CRYSTAL.get()));
        assertEquals("Lesser Ki Crystal formed from the Cultivator's Ki buffer.", player.actionBar.getLast().getString());
        assertEquals(ParticleTypes.END_ROD, world.level.particles.getLast().type());
        assertEquals(500, Minecraft.getInstance().player.getData(ModAttachments.CULTIVATION.get()).ki());
        world.server.stopServer();
    }

    @Test
    void bestUpgradesSetTheFlowAndCostWithinTheBufferCapAndAFullInventoryDropsTheCrystal() {
        TestWorld world = standOn(ModContent.LEGACY_CULTIVATOR.get(), 100_000);
        var slots = UpgradeSavedData.get(world.level).getOrCreate(POS);
        slots.setItem(0, new ItemStack(ModContent.SPEED_UPGRADE_1.get()));
        slots.setItem(1, new ItemStack(ModContent.SPEED_UPGRADE_3.get()));
        slots.setItem(2, new ItemStack(ModContent.EFFICIENCY_UPGRADE_3.get()));
        slots.setItem(3, new ItemStack(ModContent.EFFICIENCY_UPGRADE_1.get()));
        Host.tick(world.server, 4);
        assertEquals(200, buffer(world), "speed x4 is the best, not x1.5 or their sum");

        var store = CultivatorSavedData.get(world.level);
        // At tier 2 with 31,990 buffered, the next step could take 200, but only 10 fit under the
        // 32,000 limit.
        store.set(POS, new CultivatorSavedData.Settings(2, true, 0, 31_990));
        Host.tick(world.server, 4);
        assertEquals(32_000, buffer(world));
        assertEquals(100_000 - 200 - 10, ki(world), "only the free buffer space is taken");

        for (int i = 0; i < 36; i++) world.player.getInventory().items.set(i, new ItemStack(Items.DIAMOND, 64));
        // Because the inventory is full, the supreme crystal drops as an item entity; its 16,000
        // cost is halved to 8,000 by efficiency III.
        Host.tick(world.server, 12);
        assertEquals(32_000 - 8_000, buffer(world), "a supreme crystal costs 16000 x 0.5");
        assertEquals(1, dropped(world, ModContent.SUPREME_KI_CRYSTAL.get()));

        // With zero Ki the buffer can only change by forming a lesser crystal, whose cost is
        // halved to 500: a buffer of 499 stays put and a buffer of 500 empties.
        world.player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(0, 100_000));
        store.set(POS, new CultivatorSavedData.Settings(0, true, 0, 499));
        Host.tick(world.server, 20);
        assertEquals(499, buffer(world));
        store.set(POS, new CultivatorSavedData.Settings(0, true, 0, 500));
        Host.tick(world.server, 20);
        assertEquals(0, buffer(world));
        assertEquals(1, dropped(world, ModContent.LESSER_KI_CRYSTAL.get()));
    }

    @Test
    void powerAndRedstoneModesGateTheCultivator() {
        TestWorld world = standOn(ModContent.KI_CRYSTAL_CULTIVATOR.get(), 10_000);
        var store = CultivatorSavedData.get(world.level);
        // Mode 1 runs only with a redstone signal, mode 2 only without one, mode 0 ignores the
        // signal, and a disabled cultivator draws nothing.
        int[][] cases = { // enabled, mode, powered, expected buffer after one step
                {1, 1, 0, 0}, {1, 1, 1, 50}, {1, 2, 1, 0}, {1, 2, 0, 50}, {1, 0, 1, 50}, {0, 0, 0, 0}};
        for (int[] c : cases) {
            // Each case resets the buffer to 0, so the check sees exactly one step's worth of Ki.
            store.set(POS, new CultivatorSavedData.Settings(0, c[0] == 1, c[1], 0));
            // A redstone block to the east supplies the signal, and air removes it.
            world.level.setBlockAndUpdate(POS.relative(Direction.EAST), (c[2] == 1 ? Blocks.REDSTONE_BLOCK : Blocks.AIR).defaultBlockState());
            Host.tick(world.server, 4);
            assertEquals(c[3], buffer(world), java.util.Arrays.toString(c));
        }
    }
}
