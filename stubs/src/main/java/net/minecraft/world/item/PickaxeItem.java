// Stand-in for Minecraft's PickaxeItem: the tool that is right for pickaxe-mined blocks.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
    }
}
