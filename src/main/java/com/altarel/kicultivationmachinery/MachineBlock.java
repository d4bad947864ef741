/*
 * A block that attaches a MachineTickerBlockEntity at each placed position and, through getTicker,
 * hands every tick to that entity's static tick method along with the level, position and state.
 */
package com.altarel.kicultivationmachinery;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine block: carries a MachineTickerBlockEntity, which drives the machine's logic each tick.
 */
public final class MachineBlock extends Block implements EntityBlock {
    public MachineBlock(Properties properties) { super(properties); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MachineTickerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check makes the cast below valid; any other block entity type gets null, which
        // means no ticker.
        return type == ModContent.MACHINE_TICKER.get()
                ? (tickLevel, pos, tickState, ticker) -> MachineTickerBlockEntity.tick(tickLevel, pos, tickState, (MachineTickerBlockEntity) ticker)
                : null;
    }
}
