// Stand-in for Minecraft's ServerPlayer: a player on the server; opens menus and mirrors them to its client.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import standin.ClientSide;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override protected int getPermissionLevel() { return server.getPlayerList().getOpLevel(getGameProfile()); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }

    /** Opens the provider's menu with the next container id and mirrors it to this player's client. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // No PlayerContainerEvent.Open is posted here, unlike NeoForge's openMenu.
        ClientSide.openScreen(this, menu.getType(), menu.containerId, provider.getDisplayName());
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override public void sendInitialData(AbstractContainerMenu source, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
                // Slots are sent one at a time here and the carried stack is dropped; the game
                // sends all slots and the carried stack in one content packet.
                for (int slot = 0; slot < items.size(); slot++) ClientSide.slotChanged(ServerPlayer.this, source.containerId, slot, items.get(slot));
                for (int index = 0; index < data.length; index++) ClientSide.dataChanged(ServerPlayer.this, source.containerId, index, data[index]);
            }

            @Override public void sendSlotChange(AbstractContainerMenu source, int slot, ItemStack stack) {
                ClientSide.slotChanged(ServerPlayer.this, source.containerId, slot, stack);
            }

            @Override public void sendCarriedChange(AbstractContainerMenu source, ItemStack stack) {
                ClientSide.carriedChanged(ServerPlayer.this, source.containerId, stack);
            }

            @Override public void sendDataChange(AbstractContainerMenu source, int index, int value) {
                ClientSide.dataChanged(ServerPlayer.this, source.containerId, index, value);
            }
        });
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    @Override public void closeContainer() {
        if (containerMenu != null) ClientSide.closeScreen(this);
        super.closeContainer();
    }
}
