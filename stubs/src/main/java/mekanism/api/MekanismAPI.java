// Stand-in for Mekanism's MekanismAPI: the chemical registry and its key.
package mekanism.api;

import mekanism.api.chemical.Chemical;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MekanismAPI {
    public static final ResourceKey<Registry<Chemical>> CHEMICAL_REGISTRY_NAME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical"));
    public static final Registry<Chemical> CHEMICAL_REGISTRY = BuiltInRegistries.create(CHEMICAL_REGISTRY_NAME, null);

    private MekanismAPI() {
    }
}
