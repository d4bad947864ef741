// Stand-in for NeoForge's PacketDistributor: sends payloads through the host's packet link.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.PacketLink;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketLink.toClient(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketLink.toServer(payload);
    }
}
