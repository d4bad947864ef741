// Stand-in host plumbing: starts servers (on a storage map that can be handed to the next one),
// lets players join and ticks the game.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class Host {
    private Host() {
    }

    /** A world's saved data: each dimension's saved tags by name. */
    public static Map<ResourceKey<Level>, Map<String, CompoundTag>> newStorage() {
        return new HashMap<>();
    }

    /** Loads the mods if needed and starts a server on the storage, with the overworld and the given dimensions. */
    @SafeVarargs
    public static MinecraftServer startServer(Map<ResourceKey<Level>, Map<String, CompoundTag>> storage, ResourceKey<Level>... dimensions) {
        Loader.load(false);
        MinecraftServer server = new MinecraftServer(storage, List.of(dimensions));
        server.start();
        return server;
    }

    /** A player with the game's offline UUID for its name joins, standing at the given spot. */
    public static ServerPlayer join(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Starts the integrated client for that player (loading the client side of the mods first). */
    public static void startClient(ServerPlayer player) {
        Loader.load(true);
        ClientSide.start(player);
    }
}
