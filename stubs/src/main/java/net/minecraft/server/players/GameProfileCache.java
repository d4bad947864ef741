// Stand-in for Minecraft's GameProfileCache: the server's memory of player profiles by id and by name.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Kept in memory only, unlike Minecraft's cache, which also saves to a file.
 */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();
    private final Map<String, GameProfile> byName = new HashMap<>();

    /** Remembers the profile; a renamed player's old name no longer finds it. */
    public void add(GameProfile profile) {
        GameProfile previous = byId.put(profile.getId(), profile);
        if (previous != null) {
            byName.remove(previous.getName().toLowerCase(Locale.ROOT), previous);
        }
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
