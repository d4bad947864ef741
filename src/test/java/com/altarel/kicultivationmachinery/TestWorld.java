package com.altarel.kicultivationmachinery;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** Boots the stand-in host for a test: a fresh server with a stone floor and one player. */
public final class TestWorld {
    public final MinecraftServer server = Host.startServer(Host.newStorage());
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player;

    public TestWorld() {
        // This lays a 9x9 stone floor at y 63 spanning x and z -4..4. Tests place blocks on it, so
        // those blocks land at y 64.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        // The player stands centred on block (0, 0), just above the floor.
        player = Host.join(server, level, "Tester", 0.5, 64, 0.5);
    }
}
