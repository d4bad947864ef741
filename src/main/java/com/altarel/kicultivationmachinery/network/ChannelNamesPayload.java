/*
 * Carries the full map of Ki channel numbers to display names from the server to the client. The
 * encoder keeps only positive channels, sorts them ascending, caps them at 256 and cleans each
 * name. The decoder bounds the count it will read, applies the same filter and cleaning, and
 * handle queues the result onto the main thread to replace the client's cached names.
 */
package com.altarel.kicultivationmachinery.network;

import io.netty.buffer.ByteBuf;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChannelNamesPayload(Map<Integer, String> names) implements CustomPacketPayload {
    public static final Type<ChannelNamesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "channel_names"));
    public static final StreamCodec<ByteBuf, ChannelNamesPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        List<Map.Entry<Integer, String>> entries = payload.names.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getKey() > 0)
                .sorted(Map.Entry.comparingByKey(Comparator.naturalOrder()))
                .limit(256)
                .toList();
        ByteBufCodecs.VAR_INT.encode(buf, entries.size());
        entries.forEach(entry -> {
            int channel = entry.getKey();
            String name = safeName(entry.getValue(), channel);
            ByteBufCodecs.VAR_INT.encode(buf, channel);
            ByteBufCodecs.STRING_UTF8.encode(buf, name);
        });
    }, buf -> {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        // Counts above 4096 or below zero throw, which rejects the packet before any entries are
        // read.
        if (count < 0 || count > 4096) throw new IllegalArgumentException("Invalid Ki channel count: " + count);
        Map<Integer, String> names = new HashMap<>();
        for (int i = 0; i < count; i++) {
            int channel = ByteBufCodecs.VAR_INT.decode(buf);
            String name = ByteBufCodecs.STRING_UTF8.decode(buf);
            // Every entry is still read so the buffer stays aligned, but only the first 256
            // entries with a positive channel are kept.
            if (i < 256 && channel > 0) names.put(channel, safeName(name, channel));
        }
        return new ChannelNamesPayload(names);
    });

    private static String safeName(String requested, int channel) {
        // Strips control characters and the section sign, then trims; for example, "  Main§a\n "
        // becomes "Maina".
        String name = requested == null ? "" : requested.replaceAll("[\\p{Cntrl}§]", "").trim();
        if (name.length() > 24) name = name.substring(0, 24);
        // After cutting to 24 characters, a blank result becomes the default label, so channel 7
        // shows "Channel 7".
        return name.isBlank() ? "Channel " + channel : name;
    }

    public static void handle(ChannelNamesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientChannelNames.update(payload.names()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
