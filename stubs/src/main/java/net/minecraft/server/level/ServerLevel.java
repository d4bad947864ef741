// Stand-in for Minecraft's ServerLevel: a server dimension with saved data, ticking block entities and sent particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Particles sent in this level, oldest first. */
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** Sends particles to the players within 32 blocks; returns how many received them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        // Offsets and speed are ignored here and every call is also recorded in particles; the
        // game sends them on in its packet.
        particles.add(new SentParticles(type, x, y, z, count));
        return (int) players().stream().filter(player -> player.distanceToSqr(x, y, z) <= 32 * 32).count();
    }

    /** One level tick: the game time advances and every block entity's ticker runs. */
    public void tick() {
        gameTime++;
        // Tickers are fetched anew each tick from the block at the entity's position; the game
        // binds them once when the block entity is added to its chunk.
        for (BlockEntity blockEntity : blockEntities()) {
            if (!blockEntity.isRemoved()) tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, pos, state, blockEntity);
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {
    }
}
