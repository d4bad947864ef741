/*
 * Container menu for a crystal interface block, built in two ways. The client factories pass empty
 * storage and null server objects, while server() wires in the block's saved power state, its
 * upgrade slots and the shared Ki network. On the server an 18-entry ContainerData reads live
 * values that menu syncing copies to the client, where the getters decode them by index. Button
 * clicks and the rename, share and delete methods change state only on the server, since they
 * return false when the server objects are null. Several of them also re-send channel names or
 * broadcast changes so that open screens refresh.
 */
package com.altarel.kicultivationmachinery.menu;

import com.mojang.authlib.GameProfile;
import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.KiNetworkSavedData;
import com.altarel.kicultivationmachinery.KiPowerKind;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.MachineUpgradeItem;
import com.altarel.kicultivationmachinery.PowerSavedData;
import com.altarel.kicultivationmachinery.UpgradeSavedData;
import com.altarel.kicultivationmachinery.network.ChannelNamesPayload;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CrystalInterfaceMenu extends AbstractContainerMenu {
	/**
	 * Every slot reads this through a supplier, so changing it via setSlotsVisible reaches all 40
	 * slots at once without rebuilding them.
	 */
	private boolean slotsVisible = true;
	private final KiPowerKind kind;
	private final BlockPos pos;
	private final Container upgrades;
	private final ContainerData data;
	/**
	 * Both are null in a client-side menu; the server-only methods test them and refuse to act
	 * there.
	 */
	private final PowerSavedData.State serverState;
	private final KiNetworkSavedData serverNetwork;
	private final Player viewer;

	public void setSlotsVisible(boolean visible) { this.slotsVisible = visible; }
	/**
	 * Game tick of the last share attempt. Starting at -20 lets the first attempt through at any
	 * game time of 0 or more.
	 */
	private long lastShareTick = -20;

	public static CrystalInterfaceMenu clientLesser(int id, Inventory inv) { return client(id, inv, KiPowerKind.LESSER_INTERFACE); }
	public static CrystalInterfaceMenu clientGreater(int id, Inventory inv) { return client(id, inv, KiPowerKind.GREATER_INTERFACE); }
	public static CrystalInterfaceMenu clientSupreme(int id, Inventory inv) { return client(id, inv, KiPowerKind.SUPREME_INTERFACE); }
	private static CrystalInterfaceMenu client(int id, Inventory inv, KiPowerKind kind) {
		// Position is BlockPos.ZERO and the server objects are null, so on the client stillValid
		// returns true and every server action returns false.
		return new CrystalInterfaceMenu(menuType(kind), id, inv, kind, BlockPos.ZERO, new SimpleContainer(UpgradeSavedData.Slots.SLOT_COUNT), new SimpleContainerData(18), null, null);
	}

	public static CrystalInterfaceMenu server(int id, Inventory inv, BlockPos pos, KiPowerKind kind) {
		ServerLevel level = (ServerLevel)inv.player.level();
		PowerSavedData.State state = PowerSavedData.get(level).getOrCreate(pos);
		UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).getOrCreate(pos);
		KiNetworkSavedData network = KiNetworkSavedData.get(level.getServer());
		state.claimInterface(inv.player.getUUID());
		// Channel 0 means no channel. A stored channel that the interface owner can no longer
		// access is cleared before the menu opens.
		if (state.channel() != 0 && !network.canAccess(state.channel(), state.interfaceOwner())) state.setChannel(0);
		ContainerData data = new ContainerData() {
			// Slots 3 and 4 carry the low and high halves of the stored Ki value; an interface stores no
			// Ki, so both are 0.
			@Override public int get(int index) {
				// Index 5 scales the transfer rate by the speed multiplier. Index 6 is -1 for a
				// cross-dimensional kind and otherwise its range. Index 7 is speed as a
				// percentage, so 1.5 becomes 150. Index 8 is the Ki saving, so a multiplier of 0.8
				// becomes 20. Indices 9 to 14 hold side-mode ordinals by 3D data value. Index 17
				// is 1 when the opening player owns the current channel.
				return switch (index) { case 0 -> state.channel(); case 1 -> state.outputMode() ? 1 : 0; case 2 -> network.ids(inv.player.getUUID()).size(); case 3, 4 -> 0; case 5 -> (int)Math.round(kind.transferRate() * upgrades.speedMultiplier()); case 6 -> kind.isCrossDimensional() ? -1 : kind.range(); case 7 -> (int)Math.round(upgrades.speedMultiplier() * 100); case 8 -> (int)Math.round((1 - upgrades.kiMultiplier()) * 100); case 9,10,11,12,13,14 -> state.sideMode(Direction.from3DDataValue(index - 9)).ordinal(); case 15 -> state.autoInput() ? 1 : 0; case 16 -> state.autoOutput() ? 1 : 0; case 17 -> network.isOwner(state.channel(), inv.player.getUUID()) ? 1 : 0; default -> 0; };
			}
			// Writes are ignored, so the client can change state only through button ids and the
			// server-side methods.
			@Override public void set(int index, int value) {}
			@Override public int getCount() { return 18; }
		};
		CrystalInterfaceMenu menu = new CrystalInterfaceMenu(menuType(kind), id, inv, kind, pos, upgrades, data, state, network);
		// Sends the opening player's channel names alongside the menu, because ContainerData
		// carries only integers.
		if (inv.player instanceof ServerPlayer player) PacketDistributor.sendToPlayer(player, new ChannelNamesPayload(network.names(player.getUUID())));
		return menu;
	}

	private CrystalInterfaceMenu(MenuType<?> type, int id, Inventory inv, KiPowerKind kind, BlockPos pos, Container upgrades, ContainerData data, PowerSavedData.State serverState, KiNetworkSavedData serverNetwork) {
		super(type, id);
		this.kind = kind; this.pos = pos.immutable(); this.upgrades = upgrades; this.data = data; this.serverState = serverState; this.serverNetwork = serverNetwork; this.viewer = inv.player;
		// Menu slots 0 to 3 are the upgrade slots, in a 2 by 2 grid at x 258 or 282 and y 62 or
		// 86. Placement defers to the upgrade container's own check for that slot.
		for (int i = 0; i < 4; i++) {
			// Effectively final copy of i for use inside the anonymous slot's mayPlace.
			int slot = i;
			addSlot(new PageSlot(() -> slotsVisible, upgrades, i, 258 + i % 2 * 24, 62 + i / 2 * 24) { @Override public boolean mayPlace(ItemStack stack) { return upgrades.canPlaceItem(slot, stack); } });
		}
		// Menu slots 4 to 30 map to inventory indices 9 to 35, and slots 31 to 39 map to the
		// hotbar indices 0 to 8. quickMoveStack depends on this order.
		for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++) addSlot(new PageSlot(() -> slotsVisible, inv, column + row * 9 + 9, 82 + column * 18, 190 + row * 18));
		for (int column = 0; column < 9; column++) addSlot(new PageSlot(() -> slotsVisible, inv, column, 82 + column * 18, 248));
		addDataSlots(data);
	}

	/**
	 * Only the three interface kinds have menus; any other kind throws.
	 */
	private static MenuType<?> menuType(KiPowerKind kind) { return switch (kind) { case LESSER_INTERFACE -> KiCultivationMachinery.LESSER_INTERFACE_MENU.get(); case GREATER_INTERFACE -> KiCultivationMachinery.GREATER_INTERFACE_MENU.get(); case SUPREME_INTERFACE -> KiCultivationMachinery.SUPREME_INTERFACE_MENU.get(); default -> throw new IllegalArgumentException("Not a crystal interface"); }; }

	// Button ids: 1000 create channel, 1001 toggle output, 1002 clear channel, 1003 list members,
	// 2000 + n select channel n, 40-45 cycle side modes, 60/61 toggle auto input/output.
	@Override public boolean clickMenuButton(Player player, int id) {
		// Every button is refused on the client copy, and also once stillValid fails, for example
		// when the player is more than 8 blocks away.
		if (serverState == null || serverNetwork == null || !stillValid(player)) return false;
		if (id == 1000) {
			// Only the interface owner may create a channel from this menu.
			if (!player.getUUID().equals(serverState.interfaceOwner())) { player.sendSystemMessage(Component.literal("Create a new channel on your own interface, then share it with this interface's owner.")); return false; }
			int created = serverNetwork.createChannel(player.getUUID());
			// A result of 0 from createChannel signals failure. On success the new channel is
			// selected and the player's name list is refreshed.
			if (created == 0) { player.sendSystemMessage(Component.literal("Channel limit reached (32 personal channels).")); return false; }
			serverState.setChannel(created);
			if (player instanceof ServerPlayer sp) PacketDistributor.sendToPlayer(sp, new ChannelNamesPayload(serverNetwork.names(player.getUUID())));
			broadcastChanges(); return true;
		}
		if (id == 1001) { serverState.setOutputMode(!serverState.outputMode()); broadcastChanges(); return true; }
		if (id == 1002) { serverState.setChannel(0); broadcastChanges(); return true; }
		// Only the channel owner may list members. Names come from the server profile cache, fall
		// back to the UUID text, and are sorted.
		if (id == 1003 && player instanceof ServerPlayer sp && serverNetwork.isOwner(serverState.channel(), player.getUUID())) {
			Set<UUID> members = serverNetwork.members(serverState.channel(), player.getUUID());
			String names = members.stream().map(uuid -> sp.server.getProfileCache().get(uuid).map(GameProfile::getName).orElse(uuid.toString())).sorted().collect(Collectors.joining(", "));
			sp.sendSystemMessage(Component.literal("Channel members: " + (names.isBlank() ? "Private (only you)" : names)));
			return true;
		}
		// Channel numbers start at 1, so id 2001 selects channel 1. Both the clicking player and
		// the interface owner must have access; otherwise control falls through the later checks
		// and the method returns false.
		if (id >= 2001) {
			int channel = id - 2000;
			if (serverNetwork.canAccess(channel, player.getUUID()) && serverNetwork.canAccess(channel, serverState.interfaceOwner())) { serverState.setChannel(channel); broadcastChanges(); return true; }
		}
		// The side is 40 plus its 3D data value, so 42 cycles the north side.
		if (id >= 40 && id < 46) { serverState.cycleSideMode(Direction.from3DDataValue(id - 40)); broadcastChanges(); return true; }
		if (id == 60) { serverState.setAutoInput(!serverState.autoInput()); broadcastChanges(); return true; }
		if (id == 61) { serverState.setAutoOutput(!serverState.autoOutput()); broadcastChanges(); return true; }
		return false;
	}

	/**
	 * The client getters decode the synced data by the same indices that the server's
	 * ContainerData uses.
	 */
	public KiPowerKind kind() { return kind; } public int channel() { return data.get(0); } public boolean ownsChannel() { return data.get(17) != 0; }
	public boolean deleteChannel(int channel) {
		// Deletion requires that the channel is the one this interface is on and that the viewer
		// owns it.
		if (serverNetwork == null || serverState == null || !stillValid(viewer) || channel != serverState.channel() || !serverNetwork.isOwner(channel, viewer.getUUID())) return false;
		// When the network refuses the deletion, nothing else is changed.
		if (!serverNetwork.deleteChannel(channel, viewer.getUUID())) { viewer.sendSystemMessage(Component.literal("This channel still contains legacy Ki. Recover it into a vault before deleting the channel.")); return false; }
		MinecraftServer server = ((ServerLevel)viewer.level()).getServer();
		// Every interface state in every loaded level that pointed at the deleted channel is reset
		// to 0, so no block keeps the removed number.
		for (ServerLevel level : server.getAllLevels()) for (Map.Entry<Long, PowerSavedData.State> entry : PowerSavedData.get(level).entries()) if (entry.getValue().channel() == channel) entry.getValue().setChannel(0);
		// Each online player with an interface menu open gets fresh names for their own view, plus
		// a data resync.
		for (ServerPlayer online : server.getPlayerList().getPlayers()) if (online.containerMenu instanceof CrystalInterfaceMenu menu) { PacketDistributor.sendToPlayer(online, new ChannelNamesPayload(menu.channelNames())); menu.broadcastChanges(); }
		return true;
	}
	public boolean outputMode() { return data.get(1) != 0; } public int channelCount() { return data.get(2); }
	/**
	 * Rebuilds a long from two 32-bit halves. The low half is widened as unsigned, so a stored -1
	 * becomes 0xFFFFFFFF instead of sign-extending over the high half.
	 */
	public long storedKi() { return Integer.toUnsignedLong(data.get(3)) | ((long)data.get(4) << 32); }
	public int rate() { return data.get(5); } public int range() { return data.get(6); } public double speedMultiplier() { return data.get(7) / 100.0; } public int efficiencyPercent() { return data.get(8); }
	/**
	 * floorMod keeps any synced value inside the SideMode array. Direction ordinals match the 3D
	 * data values the server indexes by.
	 */
	public MachineSavedData.SideMode sideMode(Direction direction) { return MachineSavedData.SideMode.values()[Math.floorMod(data.get(9 + direction.ordinal()), MachineSavedData.SideMode.values().length)]; } public boolean autoInput() { return data.get(15) != 0; } public boolean autoOutput() { return data.get(16) != 0; }

	public boolean renameChannel(int channel, String name) {
		// Same rule as deleting: the viewer must own the channel, and it must be the one currently
		// selected.
		if (serverNetwork == null || !stillValid(viewer) || channel != serverState.channel() || !serverNetwork.isOwner(channel, viewer.getUUID())) return false;
		serverNetwork.rename(channel, viewer.getUUID(), name); return true;
	}

	/**
	 * Empty on the client copy.
	 */
	public Map<Integer, String> channelNames() { return serverNetwork == null ? Map.of() : serverNetwork.names(viewer.getUUID()); }
	public boolean shareChannel(String name, boolean allow) {
		if (serverNetwork == null || !stillValid(viewer) || !(viewer instanceof ServerPlayer player)) return false;
		// Limits sharing to one attempt per 20 game ticks for each open menu. An attempt rejected
		// here does not restart the wait.
		if (player.level().getGameTime() - lastShareTick < 20) return false;
		lastShareTick = player.level().getGameTime();
		if (!serverNetwork.isOwner(serverState.channel(), player.getUUID())) { player.sendSystemMessage(Component.literal("Only the channel owner can manage sharing.")); return false; }
		// Granting access needs the target online, found by exact name. For removal, an offline
		// member is matched case-insensitively against cached profile names among the channel's
		// members.
		ServerPlayer onlineTarget = player.server.getPlayerList().getPlayerByName(name);
		UUID target = onlineTarget == null ? null : onlineTarget.getUUID();
		if (target == null && !allow) target = serverNetwork.members(serverState.channel(), player.getUUID()).stream().filter(uuid -> player.server.getProfileCache().get(uuid).map(profile -> profile.getName().equalsIgnoreCase(name)).orElse(false)).findFirst().orElse(null);
		if (target == null) { player.sendSystemMessage(Component.literal("The player must be online to grant access. Existing members can be removed offline.")); return false; }
		boolean result = serverNetwork.share(serverState.channel(), player.getUUID(), target, allow);
		// Each open interface menu gets refreshed names, so new or revoked access shows at once.
		if (result) {
			player.sendSystemMessage(Component.literal((allow ? "Shared with " : "Access removed for ") + name));
			for (ServerPlayer online : player.server.getPlayerList().getPlayers()) if (online.containerMenu instanceof CrystalInterfaceMenu menu) { PacketDistributor.sendToPlayer(online, new ChannelNamesPayload(menu.channelNames())); menu.broadcastChanges(); }
		}
		return result;
	}

	/**
	 * Client copies always count as valid. On the server the player must own the interface or the
	 * current channel, the block at pos must still be this kind, and the player must be at most 8
	 * blocks from its centre (64 squared).
	 */
	@Override public boolean stillValid(Player player) { if (!(player.level() instanceof ServerLevel level)) return true; return (player.getUUID().equals(serverState.interfaceOwner()) || serverNetwork.isOwner(serverState.channel(), player.getUUID())) && KiPowerKind.from(level.getBlockState(pos).getBlock()) == kind && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64; }
	@Override public ItemStack quickMoveStack(Player player, int index) {
		// Shift-clicking an upgrade slot (0 to 3) moves the stack into the player slots, searching
		// from the end so the hotbar fills first. From the player side only MachineUpgradeItem
		// stacks move, into the upgrade slots; anything else stays where it is.
		if (!stillValid(player)) return ItemStack.EMPTY; Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY; ItemStack source = slot.getItem(); ItemStack copy = source.copy(); if (index < 4) { if (!moveItemStackTo(source, 4, slots.size(), true)) return ItemStack.EMPTY; } else if (source.getItem() instanceof MachineUpgradeItem) { if (!moveItemStackTo(source, 0, 4, false)) return ItemStack.EMPTY; } else return ItemStack.EMPTY;
		// An emptied source slot is cleared explicitly. Returning the pre-move copy tells the
		// caller that something moved.
		if (source.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged(); return copy;
	}
}
