/*
 * Declares four Mekanism chemicals, a dirty slurry, a clean slurry and two gaseous chemicals, in a
 * deferred register bound to this mod's namespace. register must be called with the mod event bus
 * during setup; until the registry event has run, the holders are unbound and get() on them fails.
 */
package com.altarel.kicultivationmachinery;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalBuilder;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModChemicals {
    /**
     * Entries go into Mekanism's chemical registry rather than a vanilla one, so each id is
     * "ki_cultivation_machinery:<name>" in that registry.
     */
    private static final DeferredRegister<Chemical> CHEMICALS = DeferredRegister.create(
            MekanismAPI.CHEMICAL_REGISTRY_NAME, "ki_cultivation_machinery"
    );

    public static final DeferredHolder<Chemical, Chemical> RAW_RESONANCE_SLURRY =
            CHEMICALS.register("raw_resonance_slurry", () -> new Chemical(
                    ChemicalBuilder.dirtySlurry().tint(0x405BC9)
            ));

    public static final DeferredHolder<Chemical, Chemical> CLEAN_RESONANCE_SLURRY =
            CHEMICALS.register("clean_resonance_slurry", () -> new Chemical(
                    ChemicalBuilder.cleanSlurry().tint(0x58D7E8)
            ));

    public static final DeferredHolder<Chemical, Chemical> QI_VAPOR =
            CHEMICALS.register("qi_vapor", () -> new Chemical(
                    ChemicalBuilder.builder().gaseous().tint(0x65E6D4)
            ));

    public static final DeferredHolder<Chemical, Chemical> STABILIZED_QI =
            CHEMICALS.register("stabilized_qi", () -> new Chemical(
                    ChemicalBuilder.builder().gaseous().tint(0x9475E8)
            ));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModChemicals() {}

    public static void register(IEventBus eventBus) {
        CHEMICALS.register(eventBus);
    }
}
