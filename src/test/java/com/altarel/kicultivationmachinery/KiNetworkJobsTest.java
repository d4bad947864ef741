/*
 * Tests the Ki network as whole player jobs on a server. These include placing machines and
 * crystal interfaces, creating, selecting and sharing channels through interface menu buttons, and
 * moving Ki from a dynamo to an infuser. They also cover reading and reclaiming Ki from an older
 * save through /kinetwork commands, and keeping channel names, members and interface settings
 * across a restart. The static helpers are also imported by the rules tests. Button 1000 creates a
 * channel, 2000 plus n selects channel n, 1001 sets output mode and 1003 posts the member list to
 * chat.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.*;

import com.altarel.kicultivationmachinery.menu.CrystalInterfaceMenu;
import com.altarel.kicultivationmachinery.network.*;
import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Host;

class KiNetworkJobsTest {
    /**
     * These are suppliers, so each registry lookup happens only when a helper calls get.
     */
    static final Supplier<Item> LESSER = ModContent.LESSER_CRYSTAL_INTERFACE_ITEM, GREATER = ModContent.GREATER_CRYSTAL_INTERFACE_ITEM,
            SUPREME = ModContent.SUPREME_CRYSTAL_INTERFACE_ITEM, RESERVOIR = ModContent.MERIDIAN_RESERVOIR_ITEM;

    static void place(ServerPlayer player, Supplier<Item> item, BlockPos at) {
        // Adds stone under an empty target so there is a face to place against; the item is then
        // used on the top face of the block below.
        if (player.level().getBlockState(at.below()).isAir()) player.level().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item.get()));
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, at.below(), Direction.UP);
    }

    /** Right-clicks empty-handed from above; gives the interface menu opened, if any. */
    static CrystalInterfaceMenu open(ServerPlayer player, BlockPos at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setPos(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, at, Direction.UP);
        // The result is null when the click opened nothing, such as on another player's interface.
        return player.containerMenu instanceof CrystalInterfaceMenu menu ? menu : null;
    }

    /** Places an interface, creates (0) or selects a channel on it, and sets output mode if asked. */
    static void iface(ServerPlayer player, Supplier<Item> item, BlockPos at, int channel, boolean output) {
        place(player, item, at);
        CrystalInterfaceMenu menu = open(player, at);
        // A channel of 0 means creating a new channel with button 1000; any other value selects
        // that channel with button 2000 plus its id.
        menu.clickMenuButton(player, channel == 0 ? 1000 : 2000 + channel);
        if (output) menu.clickMenuButton(player, 1001);
    }

    static String last(ServerPlayer player) { return player.messages.get(player.messages.size() - 1).getString(); }

    static ServerPlayer join(MinecraftServer server, String name) { return Host.join(server, server.overworld(), name, 0.5, 64, 0.5); }

    /**
     * Builds the UUID an offline-mode player with this name gets, so owners written into the saved
     * data match the players who join.
     */
    static UUID id(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }

    @Test
    void job17DynamoKiFlowsThroughTwoInterfacesIntoAnInfuserThatMakesInfusedIron() {
        TestWorld world = new TestWorld();
        ServerPlayer player = world.player, other = join(world.server, "Other");
        BlockPos dynamo = new BlockPos(-2, 64, 0), in = new BlockPos(-1, 64, 0), out = new BlockPos(1, 64, 0), infuser = new BlockPos(2, 64, 0);
        place(player, ModContent.LIQUID_KI_DYNAMO_ITEM, dynamo);
        place(player, ModContent.KI_INFUSER_ITEM, infuser);
        place(player, LESSER, in);
        place(player, LESSER, out);
        assertNull(open(other, in));
        assertTrue(last(other).startsWith("This interface belongs to another player."));

        CrystalInterfaceMenu menu = open(player, in);
        // The first channel this player creates gets id 1.
        assertTrue(menu.clickMenuButton(player, 1000) && menu.channel() == 1);
        menu.clickMenuButton(player, 1003);
        assertEquals("Channel members: Private (only you)", last(player));
        menu = open(player, out);
        menu.clickMenuButton(player, 2001);
        menu.clickMenuButton(player, 1001);
        assertTrue(menu.channel() == 1 && menu.outputMode());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("kubejs:liquid_ki_bucket"))));
        Actions.useItemOn(player, InteractionHand.MAIN_HAND, dynamo, Direction.UP);
        world.level.getCapability(Capabilities.ItemHandler.BLOCK, infuser, Direction.UP).insertItem(0, new ItemStack(Items.IRON_INGOT), false);
        world.server.tickServer();
        var power = PowerSavedData.get(world.level);
        assertEquals(1000, power.get(infuser).ki()); // a lesser interface's 1,000 Ki/t of the dynamo's 2,000
        // 260 more ticks finish the infusion and put infused iron in output slot 1.
        Host.tick(world.server, 260);
        assertEquals(ModContent.KI_INFUSED_IRON_INGOT.get(), power.get(infuser).getItem(1).getItem());
    }

    @Test
    void job19CommandsListReclaimAndRecoverArchivedChannelKi() {
        // An old save: channel 3 without an owner, 4 of Tester, 5 of Other.
        ListTag channels = new ListTag();
        // Each row gives the channel id, the stored Ki and the owner name, with a dash meaning no
        // owner.
        for (String row : new String[] {"3 5000000 -", "4 700 Tester", "5 10 Other"}) {
            String[] cell = row.split(" ");
            CompoundTag channel = new CompoundTag();
            channel.putInt("Id", Integer.parseInt(cell[0]));
            channel.putLong("Ki", Long.parseLong(cell[1]));
            if (!cell[2].equals("-")) channel.putUUID("Owner", id(cell[2]));
            channels.add(channel);
        }
        CompoundTag data = new CompoundTag(), file = new CompoundTag();
        data.put("Channels", channels);
        file.put("data", data);
        var storage = Host.newStorage();
        // The file is stored under the network data's name in the overworld storage, so the server
        // loads it as existing data when it starts.
        storage.put(Level.OVERWORLD, new HashMap<>(Map.of("ki_cultivation_machinery_network", file)));
        var server = Host.startServer(storage);
        ServerPlayer player = join(server, "Tester"), other = join(server, "Other");
        server.overworld().setBlockAndUpdate(new BlockPos(0, 62, 0), Blocks.STONE.defaultBlockState());
        // Both players face straight down, toward the stone placed below them and later the vault
        // placed on it.
        player.setXRot(90);
        other.setXRot(90);

        assertEquals(1, Actions.command(player, "/kinetwork balance"));
        assertTrue(last(player).startsWith("Archived channel 4: 700 Ki."));
        // The legacy listing returns 0 until the player is made an operator.
        assertEquals(0, Actions.command(player, "/kinetwork legacy"));
        server.getPlayerList().op(player.getGameProfile());
        assertEquals(1, Actions.command(player, "/kinetwork legacy"));
        assertEquals("Legacy channel 3: Channel 3 (5000000 Ki)", last(player));
        // Channel 3 is recovered for Tester before Tester reclaims it, while channel 5, owned by
        // Other, stays out of Tester's reach.
        assertEquals(1, Actions.command(player, "/kinetwork recover 3 Tester"));

        assertEquals(0, Actions.command(player, "/kinetwork reclaim 3"));
        assertEquals("The target must be a Ki Vault or Meridian Reservoir.", last(player));
        place(player, ModContent.LESSER_KI_VAULT_ITEM, new BlockPos(0, 63, 0));
        assertEquals(0, Actions.command(player, "/kinetwork reclaim 5"));
        assertEquals(1, Actions.command(player, "/kinetwork reclaim 3"));
        // Only 4,000,000 of channel 3's 5,000,000 Ki moves into the vault and 1,000,000 stays
        // behind, which is why deleting channel 3 is refused later.
        assertTrue(last(player).startsWith("Recovered 4000000 Ki into storage."));
        assertEquals(0, Actions.command(other, "/kinetwork reclaim 5"));
        // Other stands at the same spot and faces Tester's vault, so it is ownership of the
        // storage that refuses the reclaim.
        assertEquals("This storage belongs to another player.", last(other));

        BlockPos at = new BlockPos(2, 64, 0); // deleting a channel that still holds Ki is refused
        place(player, LESSER, at);
        open(player, at).clickMenuButton(player, 2003);
        // A client is started only at this point, so the delete payload can be sent from the
        // player's side.
        Host.startClient(player);
        PacketDistributor.sendToServer(new DeleteChannelPayload(player.containerMenu.containerId, 3));
        assertTrue(last(player).startsWith("This channel still contains legacy Ki."));
        server.stopServer();
    }

    @Test
    void job25ChannelsNamesOwnersMembersAndInterfaceChannelsSurviveAReload() {
        var storage = Host.newStorage();
        var server = Host.startServer(storage);
        ServerPlayer player = join(server, "Tester");
        join(server, "Other");
        BlockPos at = new BlockPos(0, 64, 2);
        iface(player, SUPREME, at, 0, true);
        CrystalInterfaceMenu menu = (CrystalInterfaceMenu) player.containerMenu;
        // Channel 1 is the channel that iface just created when given channel 0.
        menu.renameChannel(1, "Main Line");
        menu.shareChannel("Other", true);
        server.stopServer();

        server = Host.startServer(storage);
        player = join(server, "Tester");
        join(server, "Other");
        menu = open(player, at);
        // The same storage was reloaded, so the interface keeps channel 1, output mode and
        // Tester's ownership.
        assertTrue(menu.channel() == 1 && menu.outputMode() && menu.ownsChannel());
        assertEquals(Map.of(1, "Main Line"), menu.channelNames());
        menu.clickMenuButton(player, 1003);
        assertEquals("Channel members: Other", last(player));
        // The next channel id is 2, so creating a channel after the reload does not reuse 1.
        menu.clickMenuButton(player, 1000);
        assertEquals(2, menu.channel());
    }
}
