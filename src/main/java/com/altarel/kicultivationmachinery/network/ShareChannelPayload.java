/*
 * Asks the server to grant or withdraw another player's access to a channel through the sender's
 * open crystal interface menu. On the main thread, handle first checks that the name is 1 to 16
 * letters, digits or underscores, and only then passes the name and the allow flag to the menu.
 */
package com.altarel.kicultivationmachinery.network;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShareChannelPayload(String playerName, boolean allow) implements CustomPacketPayload {
    public static final Type<ShareChannelPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "share_channel"));
    public static final StreamCodec<ByteBuf, ShareChannelPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ShareChannelPayload::playerName,
            ByteBufCodecs.BOOL, ShareChannelPayload::allow,
            ShareChannelPayload::new
    );

    public static void handle(ShareChannelPayload packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Names that fail the pattern, such as an empty string or one with a space, are
            // dropped before the menu is touched.
            if (!packet.playerName.matches("[A-Za-z0-9_]{1,16}")) return;
            if (context.player().containerMenu instanceof CrystalInterfaceMenu menu) menu.shareChannel(packet.playerName, packet.allow);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
