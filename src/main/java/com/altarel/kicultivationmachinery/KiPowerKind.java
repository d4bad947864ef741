/*
 * Maps this mod's machine blocks, by registry id, to fixed figures for capacity, base generation
 * rate, transfer rate and range. Predicate methods sort the kinds into interfaces, generators,
 * vaults, storage, sources and Ki consumers. from() turns a placed block back into its kind by
 * registry key, and the relay and vault code rely on it to recognise blocks. generationRate() adds
 * a rate for the Astral Ki Siphon that depends on the dimension.
 */
package com.altarel.kicultivationmachinery;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public enum KiPowerKind {
    /**
     * Constructor arguments are, in order: registry path under the ki_cultivation_machinery
     * namespace, display title, capacity, base generation rate, transfer rate and range.
     */
    KI_INFUSER("ki_forge", "Ki Infuser", 500_000, 0, 0, 0),
    KI_FORGE("ki_alloy_forge", "Ki Forge", 1_000_000, 0, 0, 0),
    KI_PLATE_PRESS("ki_plate_press", "Ki Plate Press", 750_000, 0, 0, 0),
    LEGACY_FURNACE("meridian_furnace", "Legacy Meridian Furnace", 0, 0, 0, 0),
    LIQUID_KI_DYNAMO("liquid_ki_dynamo", "Liquid Ki Dynamo", 2_000_000, 2_000, 0, 0),
    ASTRAL_KI_SIPHON("astral_ki_siphon", "Astral Ki Siphon", 8_000_000, 128, 0, 0),
    MERIDIAN_RESERVOIR("meridian_reservoir", "Meridian Reservoir", 64_000_000, 0, 0, 0),
    LESSER_KI_VAULT("lesser_ki_vault", "Lesser Ki Vault", 4_000_000, 0, 0, 0),
    GREATER_KI_VAULT("greater_ki_vault", "Greater Ki Vault", 64_000_000, 0, 0, 0),
    SUPREME_KI_VAULT("supreme_ki_vault", "Supreme Ki Vault", 1_000_000_000, 0, 0, 0),
    LESSER_INTERFACE("lesser_crystal_interface", "Lesser Crystal Interface", 0, 0, 1_000, 24),
    GREATER_INTERFACE("greater_crystal_interface", "Greater Crystal Interface", 0, 0, 8_000, 96),
    /**
     * The range of Integer.MAX_VALUE is squared as a long in KiRelay.inRange, so the result (about
     * 4.6e18) still fits without overflow.
     */
    SUPREME_INTERFACE("supreme_crystal_interface", "Supreme Crystal Interface", 0, 0, 32_000, Integer.MAX_VALUE);

    private final ResourceLocation id;
    private final String title;
    private final int capacity;
    private final int baseRate;
    private final int transferRate;
    private final int range;

    KiPowerKind(String path, String title, int capacity, int baseRate, int transferRate, int range) {
        this.id = ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", path);
        this.title = title;
        this.capacity = capacity;
        this.baseRate = baseRate;
        this.transferRate = transferRate;
        this.range = range;
    }

    public String title() { return title; }
    public int capacity() { return capacity; }
    public int baseRate() { return baseRate; }
    public int transferRate() { return transferRate; }
    public int range() { return range; }

    /**
     * Only the three crystal interfaces have a nonzero transfer rate, so this is true for exactly
     * those kinds.
     */
    public boolean isInterface() { return transferRate > 0; }
    public boolean isGenerator() { return this == LIQUID_KI_DYNAMO || this == ASTRAL_KI_SIPHON; }
    public boolean isVault() { return this == LESSER_KI_VAULT || this == GREATER_KI_VAULT || this == SUPREME_KI_VAULT; }
    public boolean isStorage() { return isVault() || this == MERIDIAN_RESERVOIR; }
    public boolean isSource() { return isGenerator() || isStorage(); }
    /**
     * Storage plus the three processing machines accept Ki, while generators, interfaces and the
     * legacy furnace do not.
     */
    public boolean acceptsKi() { return isStorage() || this == KI_INFUSER || this == KI_FORGE || this == KI_PLATE_PRESS; }
    public boolean isCrossDimensional() { return this == SUPREME_INTERFACE; }

    /**
     * Every kind except the siphon returns its base rate, which is 0 for all but the two
     * generators. The siphon gives 2,048 in eternal_starlight:starlight, 1,024 in
     * twilightforest:twilight_forest, its base 128 in the overworld and 512 in any other
     * dimension.
     */
    public int generationRate(Level level) {
        if (this != ASTRAL_KI_SIPHON) return baseRate;
        ResourceLocation dimension = level.dimension().location();
        if (dimension.equals(ResourceLocation.parse("eternal_starlight:starlight"))) return 2_048;
        if (dimension.equals(ResourceLocation.parse("twilightforest:twilight_forest"))) return 1_024;
        return dimension.equals(Level.OVERWORLD.location()) ? baseRate : 512;
    }

    /**
     * Returns null for any block whose registry key matches none of the ids, so callers must check
     * for null before using the result.
     */
    public static KiPowerKind from(Block block) {
        ResourceLocation actual = BuiltInRegistries.BLOCK.getKey(block);
        for (KiPowerKind kind : values()) if (kind.id.equals(actual)) return kind;
        return null;
    }
}
