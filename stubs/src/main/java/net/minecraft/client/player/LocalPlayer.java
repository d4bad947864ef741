// Stand-in for Minecraft's LocalPlayer: the client's copy of the player, in a client level; closing its container also closes the server's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import standin.ClientSide;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void closeContainer() {
        ClientSide.closeFromClient();
    }
}
