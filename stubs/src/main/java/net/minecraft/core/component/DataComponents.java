// Stand-in for Minecraft's DataComponents: the item components the mod uses.
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    /**
     * Only custom data is listed here, unlike the game's many components.
     */
    public static final Map<String, DataComponentType<?>> BY_ID = Map.of(CUSTOM_DATA.id(), CUSTOM_DATA);

    private DataComponents() {
    }
}
