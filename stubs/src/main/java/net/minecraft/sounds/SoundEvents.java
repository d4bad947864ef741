// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BUCKET_EMPTY = sound("item.bucket.empty");
    public static final SoundEvent BREWING_STAND_BREW = sound("block.brewing_stand.brew");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = sound("block.enchantment_table.use");
    public static final SoundEvent ANVIL_USE = sound("block.anvil.use");

    private SoundEvents() {
    }

    /**
     * Builds an unregistered record; Minecraft registers each sound event.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
