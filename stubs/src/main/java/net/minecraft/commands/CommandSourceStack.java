// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the server console) and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final @Nullable ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** The console may do anything; a player needs at least the given op level. */
    public boolean hasPermission(int level) {
        return player == null || player.hasPermissions(level);
    }

    /**
     * Sends the message to the player, or prints it on the console when there is none. The
     * stand-in does not echo {@code broadcastToAdmins} messages to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        if (player != null) {
            player.sendSystemMessage(text);
        } else {
            System.out.println(text.getString());
        }
    }

    /** Sends the message in red to the player, or prints it on the console's error stream. */
    public void sendFailure(Component message) {
        if (player != null) {
            player.sendSystemMessage(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
        } else {
            System.err.println(message.getString());
        }
    }
}
