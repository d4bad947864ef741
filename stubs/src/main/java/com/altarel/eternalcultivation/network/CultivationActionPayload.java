// Stand-in for the maker's other mod (eternal_cultivation): the payload that syncs a player's cultivation data to its client.
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CultivationActionPayload(int ki, int maxKi) implements CustomPacketPayload {
    public static final Type<CultivationActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sync"));
    public static final StreamCodec<ByteBuf, CultivationActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CultivationActionPayload::ki,
            ByteBufCodecs.VAR_INT, CultivationActionPayload::maxKi,
            CultivationActionPayload::new);

    /** Sends the data to that player's client. */
    public static void sync(ServerPlayer player, CultivationData data) {
        PacketDistributor.sendToPlayer(player, new CultivationActionPayload(data.ki(), data.maxKi()));
    }

    /** On the client: the local player's copy of the data takes the new values. */
    public static void handle(CultivationActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> context.player().setData(ModAttachments.CULTIVATION.get(), new CultivationData(payload.ki(), payload.maxKi())));
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
