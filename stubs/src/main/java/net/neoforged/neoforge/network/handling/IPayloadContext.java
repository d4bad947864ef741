// Stand-in for NeoForge's IPayloadContext: who a payload came from, and the main-thread work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the local player on the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
