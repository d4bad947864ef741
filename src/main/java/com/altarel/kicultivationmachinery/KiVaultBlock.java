/*
 * Makes a vault block keep its Ki when it is broken and placed again. On a server-side placement
 * it clears any saved state at the position, loads the Ki written on the item and claims the
 * interface for the entity that placed it. When drops are built, it writes the vault's current Ki
 * into the dropped item's custom data under StoredKi, which KiVaultItem.stored reads back on the
 * next placement.
 */
package com.altarel.kicultivationmachinery;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class KiVaultBlock extends Block {
    public KiVaultBlock(Properties properties) { super(properties); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (level instanceof ServerLevel server) {
            // Clear any state left at this position before applying the item's stored Ki.
            PowerSavedData.get(server).remove(pos);
            PowerSavedData.State data = PowerSavedData.get(server).getOrCreate(pos);
            // The item's stored amount is set with this block kind's capacity passed as the limit.
            data.setKi(KiVaultItem.stored(stack), KiPowerKind.from(this).capacity());
            // If no entity placed the block, the state is left unclaimed.
            if (placer != null) data.claimInterface(placer.getUUID());
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder context) {
        List<ItemStack> drops = super.getDrops(state, context);
        // The loot ORIGIN is a vector position, so it is rounded to the block that contains it to
        // look up the saved state.
        BlockPos pos = BlockPos.containing(context.getParameter(LootContextParams.ORIGIN));
        PowerSavedData.State data = PowerSavedData.get(context.getLevel()).getOrCreate(pos);
        for (ItemStack stack : drops) {
            // Only this block's own item is tagged, and only when it holds Ki, so an empty vault
            // drops an item with no custom data.
            if (stack.is(asItem()) && data.ki() > 0) {
                CompoundTag tag = new CompoundTag(); tag.putInt("StoredKi", data.ki());
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
        }
        return drops;
    }
}
