// Stand-in for Minecraft's FeatureFlags: the default flag set that content is registered under.
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of(ResourceLocation.withDefaultNamespace("vanilla")));

    private FeatureFlags() {
    }
}
