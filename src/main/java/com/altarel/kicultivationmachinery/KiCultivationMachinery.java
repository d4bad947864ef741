/*
 * Mod entry point that sets up the mod's menu types and wires its content, capabilities, network
 * payloads and gameplay event handlers when NeoForge constructs it. Menu types are declared as
 * suppliers in a deferred register and only come into existence after that register is attached to
 * the mod bus in the constructor. The constructor splits its work across two buses: registry,
 * capability and payload setup go on the mod bus, and per-world handlers for clicks, ticks,
 * breaks, placement and item use go on the NeoForge game bus. Several machines share one menu
 * class and differ only in the client factory they pass to their menu type.
 */
package com.altarel.kicultivationmachinery;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;
import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;
import com.altarel.kicultivationmachinery.network.ModNetworking;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(KiCultivationMachinery.MOD_ID)
public final class KiCultivationMachinery {
    public static final String MOD_ID = "ki_cultivation_machinery";
    /**
     * Holders created from this register stay unresolved until MENUS.register(modBus) runs in the
     * constructor, so reading a holder's value earlier fails.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    /**
     * The string is the registry path and, with MOD_ID, forms the menu type id that client and
     * server must agree on.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CultivatorMenu>> CULTIVATOR_MENU = MENUS.register(
            "ki_crystal_cultivator",
            () -> new MenuType<>(CultivatorMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    /**
     * Spirit loom and age er share ProcessingMachineMenu and differ only in the factory MenuType
     * calls when the client opens the screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ProcessingMachineMenu>> SPIRIT_LOOM_MENU = MENUS.register(
            "spirit_loom",
            () -> new MenuType<>(ProcessingMachineMenu::clientLoom, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<ProcessingMachineMenu>> AGE_ER_MENU = MENUS.register(
            "age_er",
            () -> new MenuType<>(ProcessingMachineMenu::clientAgeEr, FeatureFlags.DEFAULT_FLAGS)
    );
    /**
     * The registry path and the field name do not match here ("ki_forge" holds the infuser menu,
     * "ki_alloy_forge" the forge menu), and changing a path string changes the registered id.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> KI_INFUSER_MENU = MENUS.register(
            "ki_forge",
            () -> new MenuType<>(PowerMachineMenu::clientInfuser, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> KI_FORGE_MENU = MENUS.register(
            "ki_alloy_forge",
            () -> new MenuType<>(PowerMachineMenu::clientForge, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> KI_PLATE_PRESS_MENU = MENUS.register(
            "ki_plate_press",
            () -> new MenuType<>(PowerMachineMenu::clientPlatePress, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> LIQUID_KI_DYNAMO_MENU = MENUS.register(
            "liquid_ki_dynamo",
            () -> new MenuType<>(PowerMachineMenu::clientDynamo, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> ASTRAL_KI_SIPHON_MENU = MENUS.register(
            "astral_ki_siphon",
            () -> new MenuType<>(PowerMachineMenu::clientSiphon, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> MERIDIAN_RESERVOIR_MENU = MENUS.register(
            "meridian_reservoir",
            () -> new MenuType<>(PowerMachineMenu::clientReservoir, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<CrystalInterfaceMenu>> LESSER_INTERFACE_MENU = MENUS.register(
            "lesser_crystal_interface",
            () -> new MenuType<>(CrystalInterfaceMenu::clientLesser, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<CrystalInterfaceMenu>> GREATER_INTERFACE_MENU = MENUS.register(
            "greater_crystal_interface",
            () -> new MenuType<>(CrystalInterfaceMenu::clientGreater, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<CrystalInterfaceMenu>> SUPREME_INTERFACE_MENU = MENUS.register(
            "supreme_crystal_interface",
            () -> new MenuType<>(CrystalInterfaceMenu::clientSupreme, FeatureFlags.DEFAULT_FLAGS)
    );
    /**
     * The three vault tiers reuse PowerMachineMenu, as the machine and generator menus above do,
     * each with its own client factory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> LESSER_KI_VAULT_MENU = MENUS.register(
            "lesser_ki_vault",
            () -> new MenuType<>(PowerMachineMenu::clientLesserVault, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> GREATER_KI_VAULT_MENU = MENUS.register(
            "greater_ki_vault",
            () -> new MenuType<>(PowerMachineMenu::clientGreaterVault, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<PowerMachineMenu>> SUPREME_KI_VAULT_MENU = MENUS.register(
            "supreme_ki_vault",
            () -> new MenuType<>(PowerMachineMenu::clientSupremeVault, FeatureFlags.DEFAULT_FLAGS)
    );

    /**
     * NeoForge supplies the mod's own event bus, which carries registration and setup events,
     * separate from NeoForge.EVENT_BUS used for in-game events.
     */
    public KiCultivationMachinery(IEventBus modBus) {
        ModContent.register(modBus);
        ModChemicals.register(modBus);
        // Attaching MENUS here is what fires the suppliers above during registration, so it must
        // happen during construction.
        MENUS.register(modBus);
        // Capability and payload registration events are posted on the mod bus, so these listeners
        // are added there rather than to the game bus.
        modBus.addListener(MachineCapabilities::register);
        modBus.addListener(PowerCapabilities::register);
        modBus.addListener(ModNetworking::registerPayloads);
        // Cultivator, machine and power handlers each subscribe separately to right-click, server
        // tick and block break, so every one of them is called for each such event.
        NeoForge.EVENT_BUS.addListener(CultivatorEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CultivatorEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(CultivatorEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(MachineEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(MachineEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(MachineEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(SnowLotusEvents::onFinishUsingItem);
        NeoForge.EVENT_BUS.addListener(PowerEvents::onPlaced);
        NeoForge.EVENT_BUS.addListener(PowerEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(PowerEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(PowerEvents::onBlockBreak);
    }
}
