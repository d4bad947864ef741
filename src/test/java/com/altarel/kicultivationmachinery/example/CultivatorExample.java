/*
 * Runs a whole scenario end to end: starts a server on fresh storage, lays a stone floor, gives a
 * player 1,500 Ki, has that player place a Ki Crystal Cultivator on the stone and stand on top of
 * it, then ticks the server until a Lesser Ki Crystal appears in the inventory or 400 ticks pass.
 * The placed block, the inventory, every action-bar message and the Ki left are printed, so the
 * run shows what the crystal cost and how long it took.
 */
package com.altarel.kicultivationmachinery.example;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.kicultivationmachinery.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import standin.Actions;
import standin.Host;

/**
 * The start: loads the mod through the stand-in host, lets a player with 1,500 Ki place a Ki
 * Crystal Cultivator and stand on it until a Lesser Ki Crystal forms, then prints what came back.
 */
public final class CultivatorExample {
    private CultivatorExample() {
    }

    public static void main(String[] args) {
        MinecraftServer server = Host.startServer(Host.newStorage());
        var level = server.overworld();
        BlockPos ground = new BlockPos(0, 63, 0);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        ServerPlayer player = Host.join(server, level, "Cultivator", 2.5, 64, 0.5);
        // The first value is what ki() reads back below, so the printouts before and after the
        // ticks show how it changed.
        player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(1_500, 10_000));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.KI_CRYSTAL_CULTIVATOR_ITEM.get()));
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        // The cultivator sits at y 64 above the stone at 63, so y 65 at the block's centre puts
        // the player standing on its top face.
        player.setPos(0.5, 65, 0.5);
        System.out.println("Placed " + level.getBlockState(ground.above()) + "; player Ki "
                + player.getData(ModAttachments.CULTIVATION.get()).ki());

        int ticks = 0;
        // Stops once any main-inventory stack is a Lesser Ki Crystal, or after 400 ticks so a
        // crystal that never forms cannot hang the run; ticks then shows which of the two
        // happened.
        while (player.getInventory().items.stream().noneMatch(stack -> stack.is(ModContent.LESSER_KI_CRYSTAL.get())) && ticks < 400) {
            server.tickServer();
            ticks++;
        }
        System.out.println("After " + ticks + " ticks:");
        player.getInventory().items.stream().filter(stack -> !stack.isEmpty())
                .forEach(stack -> System.out.println("  inventory: " + stack.getCount() + " x " + stack.getItem()));
        player.actionBar.forEach(line -> System.out.println("  action bar: " + line.getString()));
        System.out.println("  player Ki: " + player.getData(ModAttachments.CULTIVATION.get()).ki());
        server.stopServer();
    }
}
