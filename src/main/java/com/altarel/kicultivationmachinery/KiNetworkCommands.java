/*
 * Registers the /kinetwork command, whose branches read and change the shared channel store in
 * KiNetworkSavedData. "balance" lists the caller's owned non-empty channels, and "reclaim" moves
 * archived Ki from an owned channel into the storage block the player is looking at. The per-block
 * state for that move comes from PowerSavedData. "legacy" lists channels that have no owner, and
 * "recover" gives such a channel an owner; both need permission level 2.
 */
package com.altarel.kicultivationmachinery;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation registers register() for RegisterCommandsEvent on its own, so it is not added in
 * the mod constructor.
 */
@EventBusSubscriber(modid = KiCultivationMachinery.MOD_ID)
public final class KiNetworkCommands {
    private KiNetworkCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kinetwork")
                .then(Commands.literal("balance").executes(ctx -> {
                    // getPlayerOrException throws when the source is not a player, so console or
                    // command-block use fails here.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    var network = KiNetworkSavedData.get(player.server);
                    network.ids(player.getUUID()).forEach(id -> {
                        // ids() also returns channels shared with the player, so the owner check
                        // narrows the list to the caller's own, and empty channels are skipped.
                        if (network.isOwner(id, player.getUUID()) && network.stored(id) > 0L) {
                            ctx.getSource().sendSuccess(() -> Component.literal("Archived channel " + id
                                    + ": " + network.stored(id) + " Ki. Look at your vault and use /kinetwork reclaim " + id), false);
                        }
                    });
                    // Returns 1 even when nothing was listed.
                    return 1;
                }))
                .then(Commands.literal("reclaim")
                .then(Commands.argument("channel", IntegerArgumentType.integer(1)).executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    var network = KiNetworkSavedData.get(player.server);
                    int channel = IntegerArgumentType.getInteger(ctx, "channel");
                    // Picks within 6 blocks without hitting fluids; a miss still yields a
                    // BlockHitResult of type MISS, hence the separate type check.
                    if (!(player.pick(6.0, 0.0F, false) instanceof BlockHitResult hit)
                            || hit.getType() != HitResult.Type.BLOCK
                            || !network.isOwner(channel, player.getUUID())) {
                        ctx.getSource().sendFailure(Component.literal("Look at a Ki storage block and select a channel you own."));
                        return 0;
                    }
                    BlockPos pos = hit.getBlockPos();
                    // from() yields null for blocks that are not Ki power blocks, which the next
                    // check turns into a failure message.
                    KiPowerKind kind = KiPowerKind.from(player.serverLevel().getBlockState(pos).getBlock());
                    if (kind == null || !kind.isStorage()) {
                        ctx.getSource().sendFailure(Component.literal("The target must be a Ki Vault or Meridian Reservoir."));
                        return 0;
                    }
                    var state = PowerSavedData.get(player.serverLevel()).getOrCreate(pos);
                    // Claiming first means an unowned storage becomes the caller's; the equality
                    // check then rejects storages that already belonged to someone else.
                    state.claimInterface(player.getUUID());
                    if (!player.getUUID().equals(state.interfaceOwner())) {
                        ctx.getSource().sendFailure(Component.literal("This storage belongs to another player."));
                        return 0;
                    }
                    // Requests only the free space, so with capacity 10000 and 7500 stored it asks
                    // for 2500. The max with 0 keeps an overfull block from asking for a negative
                    // amount, and extract never returns more than was asked.
                    int moved = (int) network.extract(channel, Math.max(0, kind.capacity() - state.ki()));
                    state.addKi(moved, kind.capacity());
                    ctx.getSource().sendSuccess(() -> Component.literal("Recovered " + moved + " Ki into storage. Archived balance remaining: " + network.stored(channel)), false);
                    // A reclaim that moved nothing reports success text but returns 0 as the
                    // command result.
                    return moved > 0 ? 1 : 0;
                })))
                .then(Commands.literal("legacy").requires(source -> source.hasPermission(2)).executes(ctx -> {
                    var network = KiNetworkSavedData.get(ctx.getSource().getServer());
                    network.legacyIds().forEach(id -> ctx.getSource().sendSuccess(() -> Component.literal("Legacy channel " + id + ": " + network.name(id) + " (" + network.stored(id) + " Ki)"), false));
                    if (network.legacyIds().isEmpty()) ctx.getSource().sendSuccess(() -> Component.literal("No legacy channels awaiting recovery."), false);
                    // The command result is the number of legacy channels.
                    return network.legacyIds().size();
                }))
                .then(Commands.literal("recover").requires(source -> source.hasPermission(2))
                .then(Commands.argument("channel", IntegerArgumentType.integer(1))
                .then(Commands.argument("owner", EntityArgument.player()).executes(ctx -> {
                    int id = IntegerArgumentType.getInteger(ctx, "channel");
                    ServerPlayer owner = EntityArgument.getPlayer(ctx, "owner");
                    // Fails when the channel does not exist or already has an owner.
                    boolean recovered = KiNetworkSavedData.get(ctx.getSource().getServer()).recoverLegacy(id, owner.getUUID());
                    // Passing true also broadcasts the success message to other operators.
                    if (recovered) ctx.getSource().sendSuccess(() -> Component.literal("Recovered channel " + id + " for " + owner.getGameProfile().getName() + ". Stored Ki preserved. Reopen the interface to select it."), true);
                    else ctx.getSource().sendFailure(Component.literal("This channel does not exist or already has an owner."));
                    return recovered ? 1 : 0;
                })))));
    }
}
