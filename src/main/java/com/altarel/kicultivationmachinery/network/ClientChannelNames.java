/*
 * Caches the channel names received by the client as an immutable copy, answers lookups with a
 * "Channel N" fallback, and lists the known channel ids in ascending order.
 */
package com.altarel.kicultivationmachinery.network;

import java.util.List;
import java.util.Map;

public final class ClientChannelNames {
    private static Map<Integer, String> names = Map.of();

    private ClientChannelNames() {
    }

    public static void update(Map<Integer, String> value) {
        // Map.copyOf gives an unmodifiable copy, so later changes to the caller's map do not reach
        // the cache.
        names = Map.copyOf(value);
    }

    public static String get(int channel) {
        return names.getOrDefault(channel, "Channel " + channel);
    }

    public static List<Integer> ids() {
        return names.keySet().stream().sorted().toList();
    }
}
