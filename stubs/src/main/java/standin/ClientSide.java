// Stand-in host plumbing: the one integrated client (for one local player): menu sync, screens, input and painting screens to images.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class ClientSide {
    /** The window in GUI pixels: a 1920x1200 window at GUI scale 4. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 300;
    /** Painted behind the screen where the world would be. */
    private static final int WORLD = 0xFF2B3A4A;

    private static ServerPlayer serverPlayer;
    private static LocalPlayer localPlayer;
    private static boolean shiftDown;
    private static int mouseX = -1, mouseY = -1;

    private ClientSide() {
    }

    /** Starts the client of this server player: its level, local player and game mode; no screen open. */
    public static void start(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        ClientLevel level = new ClientLevel(player.level().dimension());
        LocalPlayer local = new LocalPlayer(level, player.getGameProfile());
        level.addPlayer(local);
        minecraft.level = level;
        minecraft.player = local;
        minecraft.gameMode = new MultiPlayerGameMode(player);
        serverPlayer = player;
        localPlayer = local;
        mouseX = mouseY = -1;
    }

    /** Disconnects the client (e.g. when its server stops). */
    public static void stop() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.level = null;
        minecraft.player = null;
        minecraft.gameMode = null;
        serverPlayer = null;
        localPlayer = null;
    }

    public static boolean isLocal(ServerPlayer player) {
        return player != null && player == serverPlayer;
    }

    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public static LocalPlayer localPlayer() {
        return localPlayer;
    }

    /** The open screen, or null. */
    public static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /**
     * The server opened a menu for this player: the client builds its own copy from the menu
     * type and opens the screen registered for that type. Without a registered screen nothing
     * opens, as in the game.
     */
    public static void openScreen(ServerPlayer player, MenuType<?> type, int containerId, Component title) {
        if (!isLocal(player)) return;
        Inventory inventory = localPlayer.getInventory();
        AbstractContainerMenu menu = type.create(containerId, inventory);
        Screen screen = MenuScreens.create(type, menu, inventory, title);
        if (screen == null) {
            System.err.println("[client] no screen registered for menu type " + BuiltInRegistries.MENU.getKey(type));
            return;
        }
        localPlayer.containerMenu = menu;
        Minecraft.getInstance().setScreen(screen);
    }

    /** A slot of the server menu changed: the client copy with that id takes its own copy of the stack. */
    public static void slotChanged(ServerPlayer player, int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = clientMenu(player, containerId);
        if (menu != null) menu.setItem(slot, 0, stack.copy());
    }

    /** A data value of the server menu changed. */
    public static void dataChanged(ServerPlayer player, int containerId, int index, int value) {
        AbstractContainerMenu menu = clientMenu(player, containerId);
        if (menu != null) menu.setData(index, value);
    }

    /** The stack the player holds on the pointer in the server menu changed. */
    public static void carriedChanged(ServerPlayer player, int containerId, ItemStack stack) {
        AbstractContainerMenu menu = clientMenu(player, containerId);
        if (menu != null) menu.setCarried(stack.copy());
    }

    /** The server closed this player's menu. */
    public static void closeScreen(ServerPlayer player) {
        if (!isLocal(player)) return;
        localPlayer.containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }

    /** The client closed its container (LocalPlayer.closeContainer): the server closes the same menu. */
    public static void closeFromClient() {
        if (localPlayer == null) return;
        AbstractContainerMenu menu = localPlayer.containerMenu;
        localPlayer.containerMenu = null;
        Minecraft.getInstance().setScreen(null);
        if (menu != null && serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == menu.containerId) {
            serverPlayer.closeContainer();
        }
    }

    /** One client tick: the open container screen ticks (its buttons and labels follow the synced data). */
    public static void tick() {
        // Only container screens tick here, while the game ticks whatever screen is open.
        if (screen() instanceof AbstractContainerScreen<?> screen) screen.tick();
    }

    public static boolean isShiftDown() {
        return shiftDown;
    }

    /** Moves the pointer (tooltips follow it when painting). */
    public static void hover(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Presses and releases a mouse button at a GUI point; true when the screen handled the press. */
    public static boolean click(int x, int y, int button) {
        Screen screen = requireScreen();
        hover(x, y);
        paint(1); // a frame is drawn between inputs, as in the game, so slot visibility follows the page shown
        boolean handled = screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
        return handled;
    }

    /** A left click with shift held. */
    public static boolean shiftClick(int x, int y) {
        shiftDown = true;
        try {
            return click(x, y, 0);
        } finally {
            shiftDown = false;
        }
    }

    public static boolean scroll(int x, int y, double amount) {
        Screen screen = requireScreen();
        hover(x, y);
        paint(1);
        return screen.mouseScrolled(x, y, 0, amount);
    }

    /** A key press (GLFW key code). */
    public static boolean key(int keyCode) {
        Screen screen = requireScreen();
        paint(1);
        // The scan code and modifiers are always 0, so the shift held by shiftClick never reaches
        // keyPressed as a modifier.
        return screen.keyPressed(keyCode, 0, 0);
    }

    public static boolean type(char c) {
        return requireScreen().charTyped(c, 0);
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) type(c);
    }

    /** The current frame at one image pixel per GUI pixel. */
    public static BufferedImage paint() {
        return paint(1);
    }

    /** The current frame, each GUI pixel painted as scale x scale image pixels. */
    public static BufferedImage paint(int scale) {
        BufferedImage image = new BufferedImage(GUI_WIDTH * scale, GUI_HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, scale);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, WORLD);
        Screen screen = screen();
        // The partial tick is always 0, so anything interpolated between ticks is drawn as it
        // stands at the tick's start.
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0f);
        return image;
    }

    /** Writes the current frame as a PNG at twice the GUI size, for looking at. */
    public static void paintTo(Path png) {
        paintTo(png, 2);
    }

    public static void paintTo(Path png, int scale) {
        writePng(paint(scale), png);
    }

    static void writePng(BufferedImage image, Path png) {
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Screen requireScreen() {
        Screen screen = screen();
        if (screen == null) throw new IllegalStateException("no screen is open on the client");
        return screen;
    }

    private static AbstractContainerMenu clientMenu(ServerPlayer player, int containerId) {
        if (!isLocal(player) || localPlayer.containerMenu == null) return null;
        return localPlayer.containerMenu.containerId == containerId ? localPlayer.containerMenu : null;
    }
}
