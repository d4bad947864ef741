// Stand-in for Minecraft's client object: the one integrated client with its font, game mode, local player, level and open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import standin.ClientSide;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font;
    public MultiPlayerGameMode gameMode;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    private Minecraft() {
        this.font = new Font();
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows the screen (laid out for the window size) or, with null, closes the current one. */
    public void setScreen(Screen screen) {
        // Null only clears here; Minecraft opens its title screen when no level is loaded.
        this.screen = screen;
        if (screen != null) screen.init(this, ClientSide.GUI_WIDTH, ClientSide.GUI_HEIGHT);
    }
}
