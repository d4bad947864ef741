// Stand-in for Minecraft's HolderLookup: the registries handed to saving and loading code.
package net.minecraft.core;

public interface HolderLookup {
    /** Gives access to a registry by its key. */
    interface Provider {
        <T> Registry<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);
    }
}
