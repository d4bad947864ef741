/*
 * Server-side ticker that routes each machine block's tick by block id: cultivator blocks tick
 * through CultivatorEvents on every fourth game tick, loom and age blocks through MachineEvents
 * every tick, and all others through PowerEvents. It also keeps a per-machine game-time stamp that
 * allowEffect uses to throttle effects. Two static helpers make the block entity exist at a
 * MachineBlock position and recognise two time-acceleration items.
 */
package com.altarel.kicultivationmachinery;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineTickerBlockEntity extends BlockEntity {
    private int cultivationTicks;
    private long lastEffect = Long.MIN_VALUE;

    public MachineTickerBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.MACHINE_TICKER.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MachineTickerBlockEntity ticker) {
        // Skips client levels, removed entities, and ticks where the block at pos no longer
        // matches the state this tick was called with.
        if (!(level instanceof ServerLevel serverLevel) || ticker.isRemoved()
                || serverLevel.getBlockState(pos).getBlock() != state.getBlock()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (CultivatorEvents.isCultivator(id)) {
            // Counts 1..19 then 0, so tickMachine runs at 4, 8, 12, 16 and 0, five times per 20
            // ticks, with the flag true only on the 0 step.
            ticker.cultivationTicks = (ticker.cultivationTicks + 1) % 20;
            if (ticker.cultivationTicks % 4 == 0) {
                CultivatorEvents.tickMachine(serverLevel, pos, ticker.cultivationTicks == 0);
            }
        }
        else if (MachineEvents.isLoom(id) || MachineEvents.isAgeEr(id)) MachineEvents.tickMachine(serverLevel, pos);
        else PowerEvents.tickMachine(serverLevel, pos);
    }

    static void ensure(ServerLevel level, BlockPos pos) {
        // The returned block entity is discarded; the lookup is made only for its effect on the
        // chunk, and only at MachineBlock positions.
        if (level.getBlockState(pos).getBlock() instanceof MachineBlock) level.getBlockEntity(pos);
    }

    static boolean isTimeTool(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Compares the full namespaced id string against two fixed item ids.
        return id.toString().equals("tiab:time_in_a_bottle") || id.toString().equals("justdirethings:time_wand");
    }

    /** Allows at most one effect per machine every four game ticks. */
    static boolean allowEffect(ServerLevel level, BlockPos pos) {
        // Positions without this block entity are never throttled.
        if (!(level.getBlockEntity(pos) instanceof MachineTickerBlockEntity ticker)) return true;
        long time = level.getGameTime();
        // Example: lastEffect 100 blocks game times 100..103 and allows 104; a time earlier than
        // lastEffect is allowed and resets the stamp.
        if (ticker.lastEffect != Long.MIN_VALUE && time >= ticker.lastEffect && time - ticker.lastEffect < 4L) return false;
        ticker.lastEffect = time;
        return true;
    }
}
