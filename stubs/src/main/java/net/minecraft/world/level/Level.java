// Stand-in for Minecraft's Level: block states and block entities by position, in one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    /**
     * Every dimension shares this -64 to 320 height, unlike Minecraft, where the Nether and End
     * run from 0 to 256.
     */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Sounds played in this level, oldest first. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Entities added to this level (dropped items), oldest first. */
    public final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public abstract MinecraftServer getServer();
    public abstract List<? extends Player> players();

    /** Positions inside the build height count as loaded. */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a state; a changed block drops its old block entity and gets a new one if it carries one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, and no neighbour updates, block callbacks or client syncs happen,
        // unlike Minecraft.
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockEntity previous = blockEntities.remove(pos);
        if (previous != null) previous.setRemoved();
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        if (state.getBlock() instanceof EntityBlock) getBlockEntity(pos);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** The block entity at pos, created when the block carries one and it is missing. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) return existing;
        BlockState state = getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return null;
        BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
        if (created != null) {
            created.setLevel(this);
            blockEntities.put(pos.immutable(), created);
        }
        return created;
    }

    /** A snapshot of the block entities, for ticking. */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** True when a neighbour is a powered block (a redstone block). */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // Only a redstone block powers here; Minecraft counts any signal source, such as
            // levers or wire.
            if (getBlockState(pos.relative(direction)).is(Blocks.REDSTONE_BLOCK)) return true;
        }
        return false;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Records the sound instead of sending it to nearby players as Minecraft does.
        sounds.add(new PlayedSound(sound, pos, source, volume, pitch));
    }

    public boolean addFreshEntity(Entity entity) {
        // Always accepts, unlike Minecraft, which can refuse an entity, for example in an unloaded
        // chunk.
        entities.add(entity);
        return true;
    }

    /** Asks the providers registered for the block at pos. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return capability.getCapability(this, pos, state, getBlockEntity(pos), context);
    }

    /** The placed blocks as a tag, as the game's region files keep them. */
    public CompoundTag saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            entry.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            list.add(entry);
        });
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", list);
        return tag;
    }

    /** Places the blocks a saveBlocks tag holds. */
    public void loadBlocks(CompoundTag tag) {
        ListTag list = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            setBlock(BlockPos.of(entry.getLong("Pos")), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("Block"))).defaultBlockState(), 3);
        }
    }

    public record PlayedSound(SoundEvent sound, BlockPos pos, SoundSource source, float volume, float pitch) {
    }
}
