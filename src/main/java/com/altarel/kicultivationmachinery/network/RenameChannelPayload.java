/*
 * Sends a new name for a Ki channel from the client to the server. On the main thread, the
 * player's open crystal interface menu applies the rename, and when it reports success, the
 * updated name map goes back to that same player as a ChannelNamesPayload.
 */
package com.altarel.kicultivationmachinery.network;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RenameChannelPayload(int channel, String name) implements CustomPacketPayload {
    public static final Type<RenameChannelPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "rename_channel"));
    public static final StreamCodec<ByteBuf, RenameChannelPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RenameChannelPayload::channel,
            ByteBufCodecs.STRING_UTF8, RenameChannelPayload::name,
            RenameChannelPayload::new
    );

    public static void handle(RenameChannelPayload payload, IPayloadContext context) {
        // The player is resolved before work is queued, so non-server players never enqueue
        // anything.
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // renameChannel's boolean result controls whether the refreshed names are sent.
            if (player.containerMenu instanceof CrystalInterfaceMenu menu && menu.renameChannel(payload.channel, payload.name)) {
                PacketDistributor.sendToPlayer(player, new ChannelNamesPayload(menu.channelNames()));
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
