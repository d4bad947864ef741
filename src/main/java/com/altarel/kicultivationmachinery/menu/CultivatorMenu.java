/*
 * Container menu for a cultivator block, with four upgrade slots, the player inventory and six
 * synced integers. On the server, the upgrade container comes from UpgradeSavedData. The integers
 * there are a live view that reads and writes CultivatorSavedData for the block position on each
 * access. On the client, both are placeholders that the menu's data-slot syncing fills in. Button
 * clicks go through clickMenuButton into that data view, so they change saved settings only on the
 * server.
 */
package com.altarel.kicultivationmachinery.menu;

import com.altarel.kicultivationmachinery.CultivatorSavedData;
import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.MachineUpgradeItem;
import com.altarel.kicultivationmachinery.UpgradeSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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

public final class CultivatorMenu extends AbstractContainerMenu {
    /**
     * Both the current and the older registry ids count as a cultivator block in stillValid.
     */
    private static final ResourceLocation CULTIVATOR_BLOCK = ResourceLocation.parse("ki_cultivation_machinery:ki_crystal_cultivator");
    private static final ResourceLocation LEGACY_CULTIVATOR_BLOCK = ResourceLocation.parse("kubejs:ki_crystal_cultivator");
    private final BlockPos pos;
    private final ContainerData data;
    private final Container upgrades;

    /**
     * The position defaults to the origin; only the server branch of the main constructor uses it
     * to look up stored state.
     */
    public CultivatorMenu(int containerId, Inventory inventory) { this(containerId, inventory, BlockPos.ZERO); }

    public CultivatorMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(KiCultivationMachinery.CULTIVATOR_MENU.get(), containerId);
        this.pos = pos.immutable();
        if (inventory.player.level() instanceof ServerLevel level) {
            this.upgrades = UpgradeSavedData.get(level).getOrCreate(pos);
            this.data = createServerData(level);
        } else {
            this.upgrades = new SimpleContainer(UpgradeSavedData.Slots.SLOT_COUNT);
            this.data = new SimpleContainerData(6);
        }
        // Upgrade slots take menu indices 0 to 3 in a two-by-two grid; quickMoveStack treats every
        // index below 4 as an upgrade slot.
        for (int i = 0; i < 4; ++i) {
            final int slotIndex = i;
            addSlot(new Slot(upgrades, i, 258 + (i % 2) * 24, 62 + (i / 2) * 24) {
                @Override public boolean mayPlace(ItemStack stack) { return upgrades.canPlaceItem(slotIndex, stack); }
            });
        }
        // Main inventory container indices 9 to 35 become menu slots 4 to 30, and the hotbar then
        // fills slots 31 to 39.
        for (int row = 0; row < 3; ++row) for (int col = 0; col < 9; ++col) addSlot(new Slot(inventory, col + row * 9 + 9, 64 + col * 18, 195 + row * 18));
        for (int col = 0; col < 9; ++col) addSlot(new Slot(inventory, col, 64 + col * 18, 253));
        addDataSlots(data);
    }

    /**
     * Each get re-reads saved data rather than caching. Index 4 is speed in hundredths (1.5
     * becomes 150), and index 5 is the ki saving in percent (a multiplier of 0.75 becomes 25).
     */
    private ContainerData createServerData(ServerLevel level) {
        return new ContainerData() {
            @Override public int get(int index) {
                CultivatorSavedData.Settings settings = CultivatorSavedData.get(level).get(pos);
                return switch (index) {
                    case 0 -> settings.tier();
                    case 1 -> settings.enabled() ? 1 : 0;
                    case 2 -> settings.redstoneMode();
                    case 3 -> settings.buffer();
                    case 4 -> (int) Math.round(UpgradeSavedData.get(level).getOrCreate(pos).speedMultiplier() * 100.0);
                    case 5 -> (int) Math.round((1.0 - UpgradeSavedData.get(level).getOrCreate(pos).kiMultiplier()) * 100.0);
                    default -> 0;
                };
            }
            // Each write replaces the whole Settings record for the position; indices 4 and 5 come
            // from upgrades, so writes to them are ignored.
            @Override public void set(int index, int value) {
                CultivatorSavedData saved = CultivatorSavedData.get(level);
                CultivatorSavedData.Settings s = saved.get(pos);
                s = switch (index) {
                    case 0 -> s.withTier(value);
                    case 1 -> s.withEnabled(value != 0);
                    case 2 -> s.withRedstoneMode(value);
                    case 3 -> s.withBuffer(value);
                    default -> s;
                };
                saved.set(pos, s);
            }
            @Override public int getCount() { return 6; }
        };
    }

    public int selectedTier() { return data.get(0); }
    public boolean enabled() { return data.get(1) != 0; }
    public int redstoneMode() { return data.get(2); }
    public int buffer() { return data.get(3); }
    public double speedMultiplier() { return data.get(4) / 100.0; }
    public int efficiencyPercent() { return data.get(5); }

    /**
     * Ids 0 to 2 pick a tier directly, 10 flips enabled, and 20 steps the redstone mode 0, 1, 2,
     * then back to 0; any other id is refused.
     */
    @Override public boolean clickMenuButton(Player player, int id) {
        if (id >= 0 && id <= 2) { data.set(0, id); return true; }
        if (id == 10) { data.set(1, enabled() ? 0 : 1); return true; }
        if (id == 20) { data.set(2, (redstoneMode() + 1) % 3); return true; }
        return false;
    }

    /**
     * Clients always keep the menu open; the server closes it once the block is no longer a
     * cultivator, or the player is beyond 8 blocks (64 squared) from its center.
     */
    @Override public boolean stillValid(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return true;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return (CULTIVATOR_BLOCK.equals(id) || LEGACY_CULTIVATOR_BLOCK.equals(id))
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /**
     * Shift-click moves upgrade slot contents into the player inventory starting from the last
     * slot, and moves only upgrade items the other way. Other stacks stay put, and EMPTY is
     * returned so the caller stops.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < 4) {
            if (!moveItemStackTo(stack, 4, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof MachineUpgradeItem) {
            if (!moveItemStackTo(stack, 0, 4, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
