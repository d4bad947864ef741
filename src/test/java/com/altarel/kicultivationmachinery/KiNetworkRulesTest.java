package com.altarel.kicultivationmachinery;

import static com.altarel.kicultivationmachinery.KiNetworkJobsTest.*;
import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.network.*;
import io.netty.buffer.*;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

class KiNetworkRulesTest {
    @Test
    void relayKeepsToRangeDimensionsBudgetsSidesAutosAndSkipsOneVaultBank() {
        var server = Host.startServer(Host.newStorage(), Level.NETHER);
        ServerPlayer player = join(server, "Tester");
        var power = PowerSavedData.get(server.overworld());
        var netherPower = PowerSavedData.get(server.getLevel(Level.NETHER));
        BlockPos source = new BlockPos(0, 64, 0), far = new BlockPos(26, 64, 0), near = new BlockPos(4, 64, 4), tooFar = new BlockPos(0, 64, 27);
        for (BlockPos pos : new BlockPos[] {source, far, near, tooFar}) place(player, RESERVOIR, pos);
        power.get(source).setKi(64_000_000, 64_000_000);
        iface(player, LESSER, source.relative(EAST), 0, false); // channel 1: two greater outputs, one 24 blocks away
        iface(player, GREATER, far.relative(WEST), 1, true);
        iface(player, GREATER, near.relative(WEST), 1, true);
        iface(player, LESSER, source.relative(SOUTH), 0, false); // channel 2: a greater output 25 blocks away
        iface(player, GREATER, tooFar.relative(NORTH), 2, true);
        iface(player, GREATER, source.relative(WEST), 0, false); // channel 3: a supreme output in the nether
        player.setLevel(server.getLevel(Level.NETHER));
        place(player, RESERVOIR, source);
        iface(player, SUPREME, source.relative(EAST), 3, true);
        player.setLevel(server.overworld());
        // Channel 4: two ports of one two-block vault bank; moving within it would refill the empty first block.
        BlockPos bankA = new BlockPos(10, 64, 10), bankB = bankA.relative(EAST);
        place(player, ModContent.LESSER_KI_VAULT_ITEM, bankA);
        place(player, ModContent.LESSER_KI_VAULT_ITEM, bankB);
        power.get(bankB).setKi(4_000_000, 4_000_000);
        iface(player, LESSER, bankA.relative(NORTH), 0, false);
        iface(player, LESSER, bankB.relative(NORTH), 4, true);

        server.tickServer();
        assertEquals(1000, power.get(far).ki() + power.get(near).ki()); // one lesser input's budget, shared
        assertEquals(0, power.get(tooFar).ki());
        assertEquals(0, netherPower.get(source).ki());
        assertEquals(0, power.get(bankA).ki());

        open(player, near.relative(WEST)).clickMenuButton(player, 61); // auto output off
        int nearKi = power.get(near).ki(), farKi = power.get(far).ki();
        iface(player, SUPREME, source.relative(NORTH), 3, false);
        server.tickServer();
        assertEquals(nearKi, power.get(near).ki());
        assertEquals(farKi + 1000, power.get(far).ki());
        assertEquals(32_000, netherPower.get(source).ki());

        open(player, source.relative(EAST)).clickMenuButton(player, 44); // its west side, toward the source: both -> off
        server.tickServer();
        assertEquals(farKi + 1000, power.get(far).ki());
    }

    @Test
    void channelLimitsOwnershipSharingCapThrottleNameCleaningAndDelete() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player, other = join(world.server, "Other");
        BlockPos mine = new BlockPos(2, 64, 2), theirs = new BlockPos(-2, 64, -2);
        place(player, LESSER, mine);
        iface(other, LESSER, theirs, 0, false);
        Host.startClient(player);
        CrystalInterfaceMenu menu = open(player, mine);
        for (int i = 0; i < 32; i++) assertTrue(menu.clickMenuButton(player, 1000));
        assertFalse(menu.clickMenuButton(player, 1000));
        assertEquals("Channel limit reached (32 personal channels).", last(player));
        assertEquals("Channel 32", ClientChannelNames.get(33));
        PacketDistributor.sendToServer(new RenameChannelPayload(33, " \u00a7\u0001 "));
        assertEquals("Channel 33", ClientChannelNames.get(33));
        PacketDistributor.sendToServer(new RenameChannelPayload(33, " \u00a7bMain\u0007 line of the eastern vaults "));
        assertEquals("bMain line of the easter", KiNetworkSavedData.get(world.server).name(33));

        // The channel owner may open a member's interface on it, not create channels there.
        PacketDistributor.sendToServer(new ShareChannelPayload("Other", true));
        PacketDistributor.sendToServer(new ShareChannelPayload("Other", false)); // within 20 ticks: ignored
        assertTrue(open(other, theirs).clickMenuButton(other, 2033));
        CrystalInterfaceMenu theirMenu = open(player, theirs);
        assertFalse(theirMenu.clickMenuButton(player, 1000));
        assertTrue(last(player).startsWith("Create a new channel on your own interface"));
        assertFalse(theirMenu.clickMenuButton(player, 2002)); // Other cannot use channel 2

        open(player, mine);
        for (int i = 1; i <= 32; i++) {
            join(world.server, "Member" + i);
            Host.tick(world.server, 20);
            PacketDistributor.sendToServer(new ShareChannelPayload("Member" + i, true));
        }
        assertEquals("Shared with Member31", last(player)); // Other and 31 more make 32
        assertFalse(KiNetworkSavedData.get(world.server).canAccess(33, id("Member32")));
        PacketDistributor.sendToServer(new DeleteChannelPayload(player.containerMenu.containerId, 33));
        assertEquals(0, PowerSavedData.get(world.level).get(theirs).channel()); // a member's interface on it is reset
        world.server.stopServer();
    }

    @Test
    void channelNamesCodecKeeps256PositiveCleanedNamesAndRefusesHugeCounts() {
        Map<Integer, String> names = new HashMap<>();
        for (int id = -5; id <= 300; id++) names.put(id, "\u00a7aName " + id + " padded out past the limit");
        ByteBuf buffer = Unpooled.buffer();
        ChannelNamesPayload.STREAM_CODEC.encode(buffer, new ChannelNamesPayload(names));
        Map<Integer, String> decoded = ChannelNamesPayload.STREAM_CODEC.decode(buffer).names();
        assertEquals(256, decoded.size());
        assertEquals("aName 1 padded out past", decoded.get(1));
        assertTrue(decoded.containsKey(256) && !decoded.containsKey(257) && !decoded.containsKey(0));

        ByteBuf huge = Unpooled.buffer();
        ByteBufCodecs.VAR_INT.encode(huge, 4097);
        assertThrows(IllegalArgumentException.class, () -> ChannelNamesPayload.STREAM_CODEC.decode(huge));
    }
}
