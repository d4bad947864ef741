// Stand-in for Minecraft's FeatureFlagSet: an immutable set of named feature flags.
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class FeatureFlagSet {
    /**
     * Flags are kept by name; Minecraft stores them as a bit mask.
     */
    private final Set<ResourceLocation> flags;

    FeatureFlagSet(Set<ResourceLocation> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FeatureFlagSet set && set.flags.equals(flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
