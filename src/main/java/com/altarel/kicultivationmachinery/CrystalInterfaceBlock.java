package com.altarel.kicultivationmachinery;

import net.minecraft.world.level.block.Block;

/**
 * A crystal interface block; its owner, channel and mode live in PowerSavedData and the relay moves
 * its Ki, so the block itself holds nothing.
 */
public final class CrystalInterfaceBlock extends Block {
    /**
     * Plain Block without EntityBlock, so this block never ticks itself.
     */
    public CrystalInterfaceBlock(Properties properties) { super(properties); }
}
