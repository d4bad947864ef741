/*
 * Checks that the four Mekanism chemicals are registered with the kind, gaseous flag and tint
 * their builders gave, and that the QI_VAPOR holder and the Mekanism registry lookup return the
 * same instance.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

class MekanismChemicalsTest {
    @Test
    void theFourChemicalsAreInTheChemicalRegistryWithTheTintAndKindTheirBuildersGave() {
        new TestWorld();

        var registry = BuiltInRegistries.REGISTRIES.get(MekanismAPI.CHEMICAL_REGISTRY_NAME);
        // Each entry is flattened to "path kind gas|liquid hextint" and compared in registry key
        // order; Integer.toHexString prints no leading zeros, so a tint's string can be shorter
        // than six digits.
        assertEquals(List.of("raw_resonance_slurry dirty_slurry liquid 405bc9", "clean_resonance_slurry clean_slurry liquid 58d7e8",
                        "qi_vapor plain gas 65e6d4", "stabilized_qi plain gas 9475e8"),
                registry.keySet().stream().filter(id -> id.getNamespace().equals(KiCultivationMachinery.MOD_ID)).map(id -> {
                    Chemical chemical = (Chemical) registry.get(id);
                    return id.getPath() + " " + chemical.kind() + " " + (chemical.isGaseous() ? "gas" : "liquid") + " " + Integer.toHexString(chemical.getTint());
                }).toList());
        // assertSame checks identity, not equality, between the holder's value and the registry's
        // entry.
        assertSame(ModChemicals.QI_VAPOR.get(), MekanismAPI.CHEMICAL_REGISTRY.get(ModChemicals.QI_VAPOR.getId()));
    }
}
