// Stand-in for Minecraft's BlockState: a block in one state (the mod's blocks have one state each).
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.isAir(); }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getTag(tag).map(values -> values.stream().anyMatch(holder -> holder.value() == block)).orElse(false);
    }

    public boolean requiresCorrectToolForDrops() { return block.requiresCorrectToolForDrops(); }

    public List<ItemStack> getDrops(LootParams.Builder params) { return block.dropsFor(this, params); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}"; }
}
