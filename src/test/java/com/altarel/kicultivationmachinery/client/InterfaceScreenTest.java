/*
 * Drives the crystal interface screen with clicks and keystrokes at fixed pixel offsets from its
 * panel. It then reads the server's KiNetworkSavedData and the client's ClientChannelNames to
 * confirm that each action reached both sides. The shared setup places a lesser interface, opens
 * it and creates two channels; the tests then rename, share, revoke and delete. ClientSide.stop
 * runs after each test so the next one connects afresh.
 */
package com.altarel.kicultivationmachinery.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.altarel.kicultivationmachinery.KiNetworkSavedData;
import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.TestWorld;
import com.altarel.kicultivationmachinery.network.ClientChannelNames;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.ClientSide;
import standin.Host;

/** The interface screen's panel sits at (77, 13); its name box at (97, 159). */
class InterfaceScreenTest {
    @AfterEach
    void disconnect() { ClientSide.stop(); }

    static TestWorld interfaceWithTwoChannels() {
        TestWorld world = ScreensTest.worldWithClient();
        ScreensTest.place(world, ModContent.LESSER_CRYSTAL_INTERFACE_ITEM.get(), 0, -2);
        ScreensTest.open(world, 0, -2);
        ClientSide.click(77 + 183, 13 + 94, 0); // + NEW
        // A second click on + NEW creates channel 2, giving the ids [1, 2] that the tests expect.
        ClientSide.click(77 + 183, 13 + 94, 0);
        return world;
    }

    static void selectRow(int row) {
        // Rows are 22 px apart, starting 59 px below the panel top; row 1 is clicked at y 13 + 59
        // + 22 = 94.
        ClientSide.click(77 + 60, 13 + 59 + row * 22, 0);
        ClientSide.tick();
    }

    static void erase(int count) {
        // One backspace removes one character; erase(9) clears the nine characters of "Channel 1".
        for (int i = 0; i < count; i++) ClientSide.key(GLFW.GLFW_KEY_BACKSPACE);
    }

    @Test
    void typedNamesRenameShareAndRevoke() {
        TestWorld world = interfaceWithTwoChannels();
        ServerPlayer friend = Host.join(world.server, world.level, "Friend", 3.5, 64, 3.5);
        KiNetworkSavedData network = KiNetworkSavedData.get(world.server);
        assertEquals(List.of(1, 2), ClientChannelNames.ids());
        selectRow(0);

        ClientSide.click(97 + 110, 168, 0); // focus, cursor after "Channel 1"
        erase(9);
        ClientSide.type("Core");
        // Enter commits the name, which must land in the server's data and in the client's copy.
        ClientSide.key(GLFW.GLFW_KEY_ENTER);
        assertEquals("Core", network.name(1));
        assertEquals("Core", ClientChannelNames.get(1));
        erase(4);
        ClientSide.type("Vault");
        // SAVE NAME is a second way to commit, checked here on the client's copy.
        ClientSide.click(77 + 183, 13 + 125, 0); // SAVE NAME
        assertEquals("Vault", ClientChannelNames.get(1));

        ClientSide.click(77 + 280, 13 + 159, 0); // SHARING
        ClientSide.click(97 + 10, 168, 0);
        // "bad name!" matches no joined player, so sharing must grant nothing and send no chat
        // message.
        ClientSide.type("bad name!");
        ClientSide.click(77 + 183, 13 + 156, 0); // SHARE
        assertFalse(network.canAccess(1, friend.getUUID()));
        assertTrue(world.player.messages.isEmpty());
        erase(9);
        ClientSide.type("Friend");
        ClientSide.key(GLFW.GLFW_KEY_ENTER);
        assertTrue(network.canAccess(1, friend.getUUID()));
        Host.tick(world.server, 20);
        ClientSide.click(77 + 280, 13 + 156, 0); // REVOKE
        assertFalse(network.canAccess(1, friend.getUUID()));
        // Share and revoke each send the owner exactly one message, in that order.
        assertEquals(List.of("Shared with Friend", "Access removed for Friend"), world.player.messages.stream().map(Component::getString).toList());
    }

    @Test
    void deleteNeedsTwoClicksOnTheSameChannelWithinFiveSeconds() throws InterruptedException {
        TestWorld world = interfaceWithTwoChannels();
        KiNetworkSavedData network = KiNetworkSavedData.get(world.server);
        // A single click only arms the delete; both channels are still present afterwards.
        ClientSide.click(77 + 280, 13 + 181, 0); // DELETE arms channel 2
        selectRow(0);
        ClientSide.click(77 + 280, 13 + 181, 0); // another channel: arms channel 1 only
        assertEquals(List.of(1, 2), network.ids(world.player.getUUID()));

        // The test sleeps 5.1 seconds in real time, past the five-second window, so it always
        // takes at least that long.
        Thread.sleep(5_100);
        ClientSide.click(77 + 280, 13 + 181, 0); // the window has passed: arms again
        assertEquals(List.of(1, 2), network.ids(world.player.getUUID()));
        // A second click on the same channel within the window deletes it on the server and on the
        // client.
        ClientSide.click(77 + 280, 13 + 181, 0);
        assertEquals(List.of(2), network.ids(world.player.getUUID()));
        assertEquals(List.of(2), ClientChannelNames.ids());
    }
}
