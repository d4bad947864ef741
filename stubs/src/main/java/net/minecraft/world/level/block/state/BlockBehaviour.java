// Stand-in for Minecraft's BlockBehaviour: block properties and the drop hook.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Rolls this block's loot table from the running server's loot tables. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Always looks a table up here, while the game returns an empty list for a block without a
        // loot table.
        return params.getLevel().getServer().reloadableRegistries().getLootTable(((net.minecraft.world.level.block.Block) this).getLootTable())
                .getRandomItems(params.withParameter(LootContextParams.BLOCK_STATE, state).create());
    }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public boolean requiresCorrectToolForDrops;
        public boolean canOcclude = true;
        public ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
