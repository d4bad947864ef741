// Stand-in for Minecraft's MultiPlayerGameMode: the client's menu actions, delivered straight to the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** The server-side player this client plays as (the integrated server's end of the connection). */
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Presses a menu button on the server menu with that id; an accepted press is synced back at once. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null && menu.clickMenuButton(serverPlayer, buttonId)) menu.broadcastChanges();
    }

    /** A slot click on the server menu with that id, then the changes are synced back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu == null) return;
        // Minecraft predicts on the client menu and sends a packet; this changes only the server
        // menu.
        menu.clicked(slotId, mouseButton, clickType, serverPlayer);
        menu.broadcastChanges();
    }

    private AbstractContainerMenu openMenu(int containerId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }
}
