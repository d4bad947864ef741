// Stand-in for Minecraft's MinecraftServer: levels by dimension, players, commands, loot tables and the tick loop.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import standin.ClientSide;

public class MinecraftServer {
    private static final String REGION = "region";
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() {
        @SuppressWarnings("unchecked")
        @Override public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRIES.get(key);
            if (registry == null) throw new IllegalStateException("Missing registry " + key);
            return registry;
        }
    };
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> storage;
    private int tickCount;

    /**
     * storage holds each dimension's saved data by name (and its blocks under "region"); handing
     * the same map to a new server loads what the last one saved. The overworld always exists.
     */
    public MinecraftServer(Map<ResourceKey<Level>, Map<String, CompoundTag>> storage, Collection<ResourceKey<Level>> dimensions) {
        this.storage = storage;
        levels.put(Level.OVERWORLD, null);
        dimensions.forEach(dimension -> levels.put(dimension, null));
        levels.replaceAll((dimension, ignored) -> new ServerLevel(this, dimension,
                new DimensionDataStorage(storage.computeIfAbsent(dimension, key -> new HashMap<>()), registryAccess)));
        levels.values().forEach(level -> level.loadBlocks(storage.get(level.dimension()).getOrDefault(REGION, new CompoundTag())));
    }

    /** Makes this the running server and registers commands, as a starting server does. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** One tick: Pre, every level, every open menu, Post, then the integrated client's tick. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        levels.values().forEach(ServerLevel::tick);
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            if (player.containerMenu == null) continue;
            // Menus are checked here once a tick for all players; the game does this in each
            // player's own tick, and its containerMenu is never null, falling back to the
            // inventory menu.
            if (!player.containerMenu.stillValid(player)) player.closeContainer();
            else player.containerMenu.broadcastChanges();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        // The client ticks inside the server tick here, on the same thread; the game's integrated
        // client runs on a thread of its own.
        ClientSide.tick();
    }

    /** Writes every level's blocks and every dirty saved data. */
    public void saveAllChunks() {
        // No flags are taken here, unlike the game's saveAllChunks(suppressLog, flush, forced),
        // and blocks go into the shared map rather than region files.
        levels.values().forEach(level -> {
            storage.get(level.dimension()).put(REGION, level.saveBlocks());
            level.getDataStorage().save();
        });
    }

    public void stopServer() {
        saveAllChunks();
        ClientSide.stop();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
}
