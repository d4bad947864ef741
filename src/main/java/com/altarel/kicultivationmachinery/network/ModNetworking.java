/*
 * Registers four payload types with NeoForge under protocol version "1", each with its codec and
 * handler: one sent from server to client and three sent from client to server.
 */
package com.altarel.kicultivationmachinery.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the channel payloads: names go to the client, channel management goes to the server.
 */
public final class ModNetworking {
    /**
     * Holds only a static method and is never instantiated.
     */
    private ModNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both ends register under this version string, so changing it affects which connections
        // accept these payloads.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ChannelNamesPayload.TYPE, ChannelNamesPayload.STREAM_CODEC, ChannelNamesPayload::handle);
        registrar.playToServer(RenameChannelPayload.TYPE, RenameChannelPayload.STREAM_CODEC, RenameChannelPayload::handle);
        registrar.playToServer(DeleteChannelPayload.TYPE, DeleteChannelPayload.STREAM_CODEC, DeleteChannelPayload::handle);
        registrar.playToServer(ShareChannelPayload.TYPE, ShareChannelPayload.STREAM_CODEC, ShareChannelPayload::handle);
    }
}
