// Stand-in for NeoForge's BlockCapability: a named capability with its providers per block.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The type argument is ignored and each call makes a new capability; NeoForge returns one
     * shared instance per name, type and context.
     */
    public static <T, C> BlockCapability<T, C> createSided(ResourceLocation name, Class<T> type) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() { return name; }

    void register(IBlockCapabilityProvider<T, C> provider, Block block) {
        providers.computeIfAbsent(block, ignored -> new ArrayList<>()).add(provider);
    }

    /** The first non-null answer of the block's providers, in registration order, or null. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        // A null state fails here, while NeoForge looks up a null state or block entity from the
        // level at pos.
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }
}
