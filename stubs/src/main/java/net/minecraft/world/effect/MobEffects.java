// Stand-in for Minecraft's MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /**
     * Direct holders here, not registry entries as in Minecraft.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect(ResourceLocation.withDefaultNamespace("slowness")));
    public static final Holder<MobEffect> DIG_SLOWDOWN = Holder.direct(new MobEffect(ResourceLocation.withDefaultNamespace("mining_fatigue")));

    private MobEffects() {
    }
}
