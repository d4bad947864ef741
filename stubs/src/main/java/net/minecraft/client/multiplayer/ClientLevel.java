// Stand-in for Minecraft's ClientLevel: the client's view of one dimension, a client-side level (so menus take their client branch).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** A client level has no server of its own. */
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    /** The players this client knows of in the level. */
    @Override
    public List<Player> players() {
        return Collections.unmodifiableList(players);
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }
}
