/*
 * Asks the server to delete a Ki channel through the player's open crystal interface menu. The
 * request carries the menu's container id, and handle acts only when that id matches the menu the
 * sending player has open, so a request from a closed or different menu is dropped. The work runs
 * on the main thread through enqueueWork.
 */
package com.altarel.kicultivationmachinery.network;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteChannelPayload(int containerId, int channel) implements CustomPacketPayload {
    public static final Type<DeleteChannelPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "delete_channel"));
    public static final StreamCodec<ByteBuf, DeleteChannelPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DeleteChannelPayload::containerId,
            ByteBufCodecs.VAR_INT, DeleteChannelPayload::channel,
            DeleteChannelPayload::new);

    public static void handle(DeleteChannelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The payload is acted on only when the sender is a server player.
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The container id must match the open menu exactly; otherwise nothing is deleted.
            if (!(player.containerMenu instanceof CrystalInterfaceMenu menu) || menu.containerId != payload.containerId) return;
            menu.deleteChannel(payload.channel);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
