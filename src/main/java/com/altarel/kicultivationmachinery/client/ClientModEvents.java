/*
 * Binds each of the mod's menu types to the client screen that draws it, once, during the client's
 * screen-registration event. Several menu types share one screen class, so each screen class must
 * handle every menu type routed to it. Each menu type is looked up through `get()` on its holder
 * when the event fires, not when the class loads.
 */
package com.altarel.kicultivationmachinery.client;

import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;
import com.altarel.kicultivationmachinery.menu.PowerMachineMenu;
import com.altarel.kicultivationmachinery.menu.ProcessingMachineMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Limiting the class to `Dist.CLIENT` keeps the screen classes from being loaded on a dedicated
 * server. Handlers here listen on the mod bus, where `RegisterMenuScreensEvent` is posted.
 */
@EventBusSubscriber(modid = "ki_cultivation_machinery", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Only the static handler is used, so instances are blocked.
     */
    private ClientModEvents() {
    }

    /**
     * Each `register` call pairs a menu type with a factory. The client calls that factory when
     * the server opens that menu, passing the synced menu, the player's inventory and the title. A
     * menu type not listed here has no factory from this class.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(KiCultivationMachinery.CULTIVATOR_MENU.get(), (CultivatorMenu menu, Inventory inventory, Component title) -> new CultivatorScreen(menu, inventory, title));
        // The spirit loom and the age-er both use `ProcessingMachineScreen`.
        event.register(KiCultivationMachinery.SPIRIT_LOOM_MENU.get(), (ProcessingMachineMenu menu, Inventory inventory, Component title) -> new ProcessingMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.AGE_ER_MENU.get(), (ProcessingMachineMenu menu, Inventory inventory, Component title) -> new ProcessingMachineScreen(menu, inventory, title));
        // This line and the eight below route nine menu types, covering machines, the dynamo, the
        // siphon, the reservoir and three vault tiers, to the one `PowerMachineScreen`.
        event.register(KiCultivationMachinery.KI_INFUSER_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.KI_FORGE_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.KI_PLATE_PRESS_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.LIQUID_KI_DYNAMO_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.ASTRAL_KI_SIPHON_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.MERIDIAN_RESERVOIR_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.LESSER_KI_VAULT_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.GREATER_KI_VAULT_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.SUPREME_KI_VAULT_MENU.get(), (PowerMachineMenu menu, Inventory inventory, Component title) -> new PowerMachineScreen(menu, inventory, title));
        // The lesser, greater and supreme interface tiers all share `CrystalInterfaceScreen`.
        event.register(KiCultivationMachinery.LESSER_INTERFACE_MENU.get(), (CrystalInterfaceMenu menu, Inventory inventory, Component title) -> new CrystalInterfaceScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.GREATER_INTERFACE_MENU.get(), (CrystalInterfaceMenu menu, Inventory inventory, Component title) -> new CrystalInterfaceScreen(menu, inventory, title));
        event.register(KiCultivationMachinery.SUPREME_INTERFACE_MENU.get(), (CrystalInterfaceMenu menu, Inventory inventory, Component title) -> new CrystalInterfaceScreen(menu, inventory, title));
    }
}
